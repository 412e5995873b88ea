// Page side of common/bridge/WebViewJsBridge. The app reads this file line by line and joins the
// lines without newlines (whole-line // comments are dropped), so every statement ends with ';'.
// Native -> page: IfnoteWebViewJsBridge._handleMessageFromNative(json) with
//   {handlerName, data, callbackId} or {responseId, responseData}.
// Page -> native: a frame navigates to myforest://__QUEUE_MESSAGE__/, the app calls _fetchQueue(),
//   which answers through myforest://return/_fetchQueue/<queued messages as JSON>.
(function () {
    if (window.IfnoteWebViewJsBridge) {
        return;
    }
    var sendQueue = [];
    var handlers = {};
    var callbacks = {};
    var uid = 1;
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);
    function send(message, callback) {
        if (callback) {
            var id = 'cb_' + (uid++) + '_' + new Date().getTime();
            callbacks[id] = callback;
            message.callbackId = id;
        }
        sendQueue.push(message);
        frame.src = 'myforest://__QUEUE_MESSAGE__/';
    }
    function respond(callbackId) {
        return function (data) {
            send({responseId: callbackId, responseData: typeof data === 'string' ? data : JSON.stringify(data)});
        };
    }
    var bridge = {
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        callHandler: function (name, data, callback) {
            send({handlerName: name, data: data}, callback);
        },
        _fetchQueue: function () {
            var json = JSON.stringify(sendQueue);
            sendQueue = [];
            frame.src = 'myforest://return/_fetchQueue/' + encodeURIComponent(json);
        },
        _handleMessageFromNative: function (json) {
            var message = JSON.parse(json);
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var handler = handlers[message.handlerName];
            var reply = message.callbackId ? respond(message.callbackId) : function () {};
            if (handler) {
                handler(message.data, reply);
            } else {
                reply('');
            }
        }
    };
    window.IfnoteWebViewJsBridge = bridge;
    if (typeof window.onIfnoteBridgeReady === 'function') {
        window.onIfnoteBridgeReady(bridge);
    }
})();
