// Stand-in for the logging library's Appender type (not served by any registry): a marker that
// RotatingFileLogger implements.
package com.mqe.core;

public interface Appender {
}
