/*
 * Class with no fields or methods, so it carries no data.
 */
package com.bralalia.android.library.ttc.model;

public class YoutubeFeedsResponse {
}
