// Stand-in for the face-verify SDK (a sign-in service that can't be had here): a server answer.
package com.webank.normal.net;

public class BaseResponse {
    public String code;
    public String msg;
    public Object result;
}
