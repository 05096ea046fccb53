/*
 * run() builds sample collections with fixed keys and values: two MRGSMaps, an MRGSList of three
 * strings and a raw HashMap. All of them stay local to the method.
 */
package ru.pelraro.mrgservice;

import java.util.HashMap;

public class MRGSJsonTest {

	public void run(){
		 
		MRGSMap map = new MRGSMap();
		map.addObject("key", "value");
		map.addObject("key1", "value1");
		
		MRGSMap theMap = new MRGSMap();
		theMap.addObject("keyMap", "valueMap");
		theMap.addObject("keyMap1", "valueMap1");
		
		MRGSList list = new MRGSList();
		
		list.add("list1");
		list.add("list2");
		list.add("list3");
		
		HashMap hashMap = new HashMap();
		hashMap.put("HashMapKey1", "HashMapValue1");
		hashMap.put("HashMapKey2", "HashMapValue2");
		hashMap.put("HashMapKey3", "HashMapValue3");
	}
		
}
