/*
 * Gives one shared helper for the cities database and lazily builds its CityEntity DAO;
 * constructing the helper copies the database file from assets when it is absent.
 */
package ru.pelraro.android.torg.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;

public class DbHelper extends DbOpenHelper {

	private static DbHelper helper = null;

	private Dao<CityEntity, Integer> cityEntityDao = null;

	private DbHelper(Context context) {
		super(context);
	}

	/**
	 * Builds a throwaway helper only for the side effect of its constructor, which makes sure the
	 * database file exists, then closes it.
	 */
	public static void createDataBase(Context context) {
		DbHelper dbHelper = new DbHelper(context);
		if(dbHelper.isOpen()) {
			dbHelper.close();
		}
	}

	public static DbHelper getInstance(Context context) {
		if (helper == null) {
			helper = new DbHelper(context);
		}
		return helper;
	}

	public Dao<CityEntity, Integer> getCityEntityDao() {
		if (cityEntityDao == null) {
			synchronized (this) {
				if (cityEntityDao == null) {
					try {
						// On SQLException the field stays null, so null is returned and the next
						// call tries again.
						cityEntityDao = DaoManager.createDao(getConnectionSource(), CityEntity.class);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return cityEntityDao;
	}

}
