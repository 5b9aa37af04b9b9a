// Stand-in for the platform: the platform's JSON array, org.json's.
package com.matrixone.json;

public class JSONArray extends org.json.JSONArray {
}
