/* Run in each page the older community screens load (TransJSWebViewClient): the page side of the
   app's bridge (com.youdao.jssdk.jsbridge.JsBridge), unless the page brings its own. It is run as a
   javascript: URL, so it keeps to block comments and semicolons. */
window.ydk = window.ydk || {
    seq: 0, callbacks: {}, handlers: {},
    /* Calls the app's handler; callback, if given, gets its answer. */
    call: function (name, data, callback) {
        var id = null;
        if (callback) {
            id = String(++ydk.seq);
            ydk.callbacks[id] = callback;
        }
        if (window.YDKBridge) {
            YDKBridge.invoke(JSON.stringify({name: name, data: data || {}, callbackId: id}));
        }
    },
    /* Listens to an event the app sends. */
    on: function (name, handler) { ydk.handlers[name] = handler; },
    _response: function (id, data) {
        var callback = ydk.callbacks[id];
        delete ydk.callbacks[id];
        if (callback) { callback(data); }
    },
    _event: function (name, data) {
        var handler = ydk.handlers[name];
        return handler ? handler(data) : null;
    }
};
