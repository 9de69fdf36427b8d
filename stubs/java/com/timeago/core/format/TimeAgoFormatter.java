// Stand-in for the time-ago formatter library (not served): the app only constructs it.
package com.timeago.core.format;

public class TimeAgoFormatter {
}
