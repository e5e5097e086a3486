// Stand-in for the Facebook SDK's FacebookException (facebook-login: a sign-in service that can't be reached
// here); the stand-in login has no error path, so none is thrown.
package com.facebook;

public class FacebookException extends RuntimeException {
}
