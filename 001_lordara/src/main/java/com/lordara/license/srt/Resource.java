/*
 * Declares a final class that has no fields or methods of its own.
 */
package com.lordara.license.srt;

public final class Resource{

 
}
