/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics, not served here): turns an
 * exception into a short description such as
 * "NullPointerException (@SA_analysis:onCreateView:120) {main}", naming the first stack frame that
 * lies in the app's package (or in one of the extra packages), else the first frame.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser {

    private final List<String> packages = new ArrayList<>();

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        if (context != null) {
            packages.add(context.getPackageName());
        }
        if (additionalPackages != null) {
            packages.addAll(additionalPackages);
        }
    }

    public String getDescription(String threadName, Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        StackTraceElement frame = findFrame(cause.getStackTrace());
        if (frame != null) {
            String className = frame.getClassName();
            description.append(" (@").append(className.substring(className.lastIndexOf('.') + 1))
                    .append(':').append(frame.getMethodName())
                    .append(':').append(frame.getLineNumber()).append(')');
        }
        if (threadName != null) {
            description.append(" {").append(threadName).append('}');
        }
        return description.toString();
    }

    private StackTraceElement findFrame(StackTraceElement[] stack) {
        for (StackTraceElement element : stack) {
            for (String pkg : packages) {
                if (element.getClassName().startsWith(pkg)) {
                    return element;
                }
            }
        }
        return stack.length > 0 ? stack[0] : null;
    }
}
