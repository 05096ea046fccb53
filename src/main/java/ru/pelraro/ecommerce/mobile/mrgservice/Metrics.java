/*
 * Queues metric records for upload. Each call builds a map with the action and the metric id,
 * level, object id and value under GET and an empty POST part, then adds it to the transfer
 * buffer. The one-argument forms send value 1 with level and object id 0.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

public class Metrics {
    public static void addMetric(int id) {
        addMetric(id, 1, 0, 0);
    }

    public static void logEvent(int id) {
        addMetric(id, 1, 0, 0);
    }

    public static void addMetric(int id, int value, int metricLevel, int metricObjectId) {
        CustomMap metric = new CustomMap();
        CustomMap getParams = new CustomMap();
        getParams.addObject("action", "addMetric");
        getParams.addObject("metricId", id);
        getParams.addObject("metricLevel", metricLevel);
        getParams.addObject("metricObjectId", metricObjectId);
        getParams.addObject("metricValue", value);
        metric.put("GET", getParams);
        CustomMap postParams = new CustomMap();
        metric.put("POST", postParams);
        TransferManager.addToSendingBuffer(metric);
    }
}
