package ru.pelraro.mrgservice;

import java.util.ArrayList;

/**
 * A list that can store objects of any type
 */
public class MRGSList extends ArrayList<Object>{
	/**
	 * Declared for ArrayList's Serializable contract.
	 */
	private static final long serialVersionUID = 1L;

}
