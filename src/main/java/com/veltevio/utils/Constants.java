package com.veltevio.utils;

/**
 * Shared constants of the game shell. The classes that implement it use none yet.
 */
public interface Constants {
}
