package com.elsavia.tagent;

/**
 * Options for storage and upload; none are read yet.
 */
public class TagentOptions {
}
