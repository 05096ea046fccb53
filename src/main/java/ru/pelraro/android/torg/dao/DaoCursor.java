package ru.pelraro.android.torg.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches rows by their absolute position in the query result and loads them from the DAO in pages
 * of queryCount rows the first time a position is missing.
 */
public class DaoCursor<T, S> {
	/**
	 * Sparse map, because pages are loaded only where getItem asks. Keys are result positions, not
	 * ids.
	 */
	protected Map<Integer, T> items = new HashMap<Integer, T>();

	private Dao<T, S> dao;
	private QueryBuilder<T, S> builder;
	/**
	 * Subtracted from the row count. For example, 120 matching rows with offsetEnd 5 gives a count
	 * of 115.
	 */
	private int offsetEnd = 0;
	private int queryCount = 50;
	private boolean useWhere = false;
	private Where where = null;
	private Map<String, Boolean> orderBy = new LinkedHashMap<String, Boolean>();

	public DaoCursor(Dao<T, S> dao, int offsetEnd) {
		this.dao = dao;
		this.builder = dao.queryBuilder();
		this.offsetEnd = offsetEnd;
	}

	public DaoCursor(Dao<T, S> dao) {
		this(dao, 0);
	}

	/**
	 * Добавляем сортировку к запросу
	 */
	public void setOrderBy(String columnName, boolean ascending) {
		builder.orderBy(columnName, ascending);
		orderBy.put(columnName, ascending);
	}

	public QueryBuilder<T, S> getQueryBuilder() {
		return builder;
	}

	/**
	 * Устанавливаем смещение (оффсет) того, сколько записей не будет взято из БД
	 */
	public void setOffsetEnd(int offsetEnd) {
		this.offsetEnd = offsetEnd;
	}

	public int getQueryCount() {
		return queryCount;
	}

	/**
	 * Задаём количество записей, которые мы извлекаем из БД в одном запросе
	 */
	public void setQueryCount(int queryCount) {
		this.queryCount = queryCount;
	}

    /**
     * Поиск записи по полю name
     * @param name - название записи в бд
     */
	public void setLike(String name, String value) {
		// The Where is stored because getBuilder makes a new builder on every query and has to
		// attach the filter again. A later call replaces the stored filter.
		Where<T, S> where = builder.where();
		try {
			where.like(name, value);
			useWhere = true;
			this.where = where;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes a new builder each time so that setCountOf, offset and limit from an earlier query are
	 * not carried over. Only the stored Where and ordering are kept.
	 */
	private QueryBuilder getBuilder(){
		builder = dao.queryBuilder();
		if (useWhere) {
			builder.setWhere(where);
		}
		for (Map.Entry<String, Boolean> order : orderBy.entrySet()) {
			builder.orderBy(order.getKey(), order.getValue());
		}
		return builder;
	}

	public int getCount() {
		int count = 0;
		try {
			// Returns 0 if the query throws.
			count = (int) dao.countOf(getBuilder().setCountOf(true).prepare()) - offsetEnd;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public void refresh() {
		// After clearing, every position is loaded again on its next getItem call.
		items.clear();
	}

	public void update() {

	}

	/**
	 * Returns null if the position is still missing after a load, for example past the end or
	 * after a query error.
	 */
	public T getItem(int position) {
		T item = items.get(position);
		if (item == null) {
			loadItems(position);
			item = items.get(position);
		}
		return item;
	}

	public T getFirstItem(){
		return getItem(0);
	}

	public T getLastItem() {
		return getItem(getCount() - 1);
	}

	protected void loadItems(int position) {
		// If the slot before this one is empty, the page starts one row earlier so the previous
		// item is cached too. For example, asking for 50 with 49 missing loads from 49.
		if(position > 0) {
			if(items.get(position - 1) == null) {
				position--;
			}
		}
		List<T> list = this.getItemsFromDao(position, queryCount);
		putItems(position, list);
	}

	/**
	 * Получает список объектов
	 *
	 * @param offset сколько пропускаем записей с начала выборки
	 * @param count  сколько записей взять
	 */
	protected List<T> getItemsFromDao(long offset, long count) {
		List<T> list = null;

		// Cuts the page down at the end of the data. With 120 rows, offset 100 and count 50, 150 >
		// 119, so count becomes 20.
		if (offset + count > getCount() - 1) {
			count = getCount() - offset;
		}

		try {
			if (count == 0) {
				list = new ArrayList<T>();
			} else {
				// Rows are grouped by city_id, so each city_id appears once.
				list = dao.query(getBuilder()
						.groupBy("city_id")
						.offset(offset).limit(count).prepare());
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// On an error an empty list is cached, so getItem returns null for these positions.
			list = new ArrayList<T>();
		}
		return list;
	}

	/**
	 * Stores list entry i at position offset + i. Each item passes through postItemProcessing
	 * once, before it is cached.
	 */
	protected synchronized void putItems(int offset, List<T> list) {
		for (int i = 0; i < list.size(); i++) {
			T t = list.get(i);
			t = postItemProcessing(t);
			items.put(offset + i, t);
		}
	}

	/**
	 * Метод который можно переопределить для дополниельной обработки каждого элемента после получения из бд
	 */
	public T postItemProcessing(T item) {
		return item;
	}
}
