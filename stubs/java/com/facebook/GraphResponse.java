/*
 * Stand-in for the Facebook SDK's GraphResponse: the answer of a Graph request (none is sent here).
 */
package com.facebook;

public class GraphResponse {
}
