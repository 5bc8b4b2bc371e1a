/*
 * Builds a one-line summary of the current call stack for logging, naming the package of one frame
 * and then the method names of the frames after it.
 */
package com.solraria.rvd.mobile_sdk.internal.error;

public class TraceHelper {
    public static String getMethodNameStack() {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        for (int x = 0; x < ste.length; x++) {
            // Frame 3 opens the summary with its class's package. Frames 4 to 7 add their method
            // names, then " ==> ..." is appended and the loop stops, so at most five frames
            // appear. A stack shorter than four frames yields an empty string.
            if (x == 3) {
                StackTraceElement e;
                try {
                    e = ste[x];
                    Class c = Class.forName(e.getClassName());
                    stringBuilder.append("Trace for:" + c.getPackage().getName() + ":");
                    stringBuilder.append(" ==> " + e.getMethodName());
                } catch (Exception ex) {
                    stringBuilder.append("Trace for: undefined:");
                }
            } else {
                if (x>3) {
                    StackTraceElement e = ste[x];
                    stringBuilder.append(" ==> " + e.getMethodName());
                }
            }
            if(x>6) {
                stringBuilder.append(" ==> ...");
                break;
            }
        }
        return stringBuilder.toString();
    }
}
