// Stand-in for the Facebook SDK's GraphResponse (facebook-login: a sign-in service that can't be reached here);
// the caller reads only the JSONObject handed beside it.
package com.facebook;

public class GraphResponse {
}
