/*
 * Empty type with no fields or methods, so instances carry no data.
 */
package com.melberel.repost.data.reddit;

public class MediaEmbed{

}
