package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse: the answer of a Graph request (none is sent here).
 */
public class GraphResponse {
}
