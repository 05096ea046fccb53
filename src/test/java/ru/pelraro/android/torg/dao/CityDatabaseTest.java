package ru.pelraro.android.torg.dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CityDatabaseTest {

    @Test
    public void bundledCitiesAreFoundByPrefix() {
        DbHelper.createDataBase(RuntimeEnvironment.getApplication());
        DaoCursor<CityEntity, Integer> cursor = new DaoCursor<CityEntity, Integer>(
                DbHelper.getInstance(RuntimeEnvironment.getApplication()).getCityEntityDao());
        cursor.setLike("city", "Моск%");

        assertEquals(2, cursor.getCount());
        CityEntity city = cursor.getItem(0);
        assertEquals("Москва", city.getCity());
        assertEquals("Московская область", city.getRegion());
        assertEquals("Россия", city.getCountry());
        assertEquals("1", city.getCityId());
    }
}
