// The page side of the web runtime's bridge (loaded by PluginManager as asset js/nuwa.js).
// nuwa.exec(service, action, args, success, error[, async]) calls a native plugin through the
// _nuwaExec object (or prompt("nuwa:[...]") where that object is missing); results come back
// through nuwa.callbackSuccess / nuwa.callbackError (see PluginResult). Events: 'nuwaready',
// 'resume', 'pause' on document.
(function () {
    if (window.nuwa) {
        return;
    }
    var callbacks = {};
    var nextId = 1;
    var readyHandlers = [];
    var ready = false;

    function fire(name) {
        var event = document.createEvent('Events');
        event.initEvent(name, false, false);
        document.dispatchEvent(event);
    }

    function finish(callbackId, result, ok) {
        var cb = callbacks[callbackId];
        if (!cb) {
            return;
        }
        var fn = ok ? cb.success : cb.error;
        if (typeof fn === 'function') {
            fn(result.message);
        }
        if (!result.keepCallback) {
            delete callbacks[callbackId];
        }
    }

    var channel = {
        onNativeReady: {
            fire: function () {
                ready = true;
                fire('nuwaready');
                while (readyHandlers.length) {
                    readyHandlers.shift()();
                }
            },
            subscribe: function (fn) {
                ready ? fn() : readyHandlers.push(fn);
            }
        }
    };

    window.nuwa = {
        require: function (name) {
            return name === 'nuwa/channel' ? channel : null;
        },
        fireDocumentEvent: fire,
        exec: function (service, action, args, success, error, async) {
            var callbackId = service + nextId++;
            var isAsync = async !== false;
            callbacks[callbackId] = {success: success, error: error};
            var argsJson = JSON.stringify(args || []);
            var answer = window._nuwaExec
                ? _nuwaExec.exec(service, action, callbackId, argsJson, String(isAsync))
                : prompt(argsJson, 'nuwa:' + JSON.stringify([service, action, callbackId, isAsync]));
            if (answer) {
                var result = JSON.parse(answer);
                finish(callbackId, result, result.status === 1);
            }
            return callbackId;
        },
        callbackSuccess: function (callbackId, result) {
            finish(callbackId, result, true);
        },
        callbackError: function (callbackId, result) {
            finish(callbackId, result, false);
        }
    };
    if (window._nativeReady) {
        channel.onNativeReady.fire();
    }
})();
