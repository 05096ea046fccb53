/*
 * Installs an uncaught-exception handler on a given thread that turns a crash into a report. The
 * handler logs the throwable, calls `Service`'s `onPause`, and captures the name, priority, state
 * and stack text of every live thread. It then queues a "HandleException" message with `SEND_NOW`
 * through `TransferManager`.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class CrashReports {
    public static void subscribe(@NotNull Thread curThread) {
        Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(@NotNull Thread thread, @NotNull Throwable ex) {
                CustomLog.error(ex);
                // `onPause` runs before the report is built and queued.
                Service.instance().onPause();

                CustomMap threadsInfoMap = new CustomMap();

                // Only the key set of this snapshot is used; each thread's stack is fetched again
                // inside the loop.
                Map<Thread, StackTraceElement[]> otherThreadsInfo = Thread.getAllStackTraces();
                Set<Thread> threadsSet = otherThreadsInfo.keySet();
                for (Thread curThread : threadsSet) {
                    String stackTraceString = "";
                    for (StackTraceElement traceElement : curThread.getStackTrace()) {
                        stackTraceString += traceElement + "\n";
                    }
                    CustomMap threadInfo = new CustomMap();
                    threadInfo.addObject("name", curThread.getName());
                    threadInfo.addObject("priority", curThread.getPriority());
                    threadInfo.addObject("state", curThread.getState().toString());
                    threadInfo.addObject("stackTrace", stackTraceString);
                    //noinspection ConstantConditions
                    threadsInfoMap.addObject(curThread.getName(), threadInfo);
                }

                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                CustomMap params = new CustomMap();
                params.addObject("ExceptionReason", ex.getMessage());
                params.addObject("ExceptionBacktrace", errors.toString());
                params.addObject("threadName", thread.getName());
                params.addObject("threadPriority", thread.getPriority());
                params.addObject("threadState", thread.getState().toString());
                params.addObject("otherThreads", threadsInfoMap);

                CustomMap params2Send = new CustomMap();
                params2Send.put("GET", new CustomMap("action", "HandleException"));
                params2Send.put("POST", params);
                // `SEND_NOW` asks for immediate sending, since the process may end after the
                // handler returns.
                params2Send.put("SENDING_PARAMS", new CustomMap("SEND_NOW", true));


                TransferManager.addToSendingBuffer(params2Send);
            }
        };
        // Replaces any handler already set on that thread; the new handler does not forward the
        // exception to another handler.
        curThread.setUncaughtExceptionHandler(exceptionHandler);
    }
}
