package com.brimelin.catalogapp.model;

/**
 * The server's catalog version; a higher timestamp means newer data.
 */
public class Version {
    public int timestamp;
}
