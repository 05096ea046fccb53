package ru.pelraro.ecommerce.mobile.mrgservice;

/* package */ class Version {
    // версия протокола, используется в каждом запросе
    public static final String PROTOCOL_VERSION = "2.0";

    // версия библиотеки
    public static String FRAMEWORK_VERSION = "2.5.2";

    // номер сборки библиотеки
    public static String FRAMEWORK_BUILD = "2459";
}
