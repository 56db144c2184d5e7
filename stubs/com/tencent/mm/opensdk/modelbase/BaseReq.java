// Stand-in for the WeChat open SDK (sign-in needs the WeChat app, which is not here): a request.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
