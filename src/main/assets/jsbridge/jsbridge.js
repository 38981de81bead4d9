/* JSON-RPC bridge injected into the share-login page (com.netease.loginapi.web.JsBridge). A call
   goes to the app as prompt("yixinjsbridge://dispatch/" + Base64 of the UTF-8 JSON request
   {jsonrpc, id, method, params: JSON string}); the app answers with onMessage({jsonrpc, id,
   result: JSON string}). Calls wait for ready() and go one at a time, each released by
   invokeFinish(). The app joins the lines of this file: block comments only. */
(function () {
	if (window.jsonRPC) {
		return;
	}
	var nextId = 1;
	var callbacks = {};
	var queue = [];
	var ready = false;
	var busy = false;

	function encode(text) {
		return window.btoa(unescape(encodeURIComponent(text)));
	}

	function send() {
		if (!ready || busy || queue.length === 0) {
			return;
		}
		busy = true;
		window.prompt("yixinjsbridge://dispatch/" + encode(queue.shift()));
	}

	window.jsonRPC = {
		invoke: function (method, params, callback) {
			var id = nextId++;
			if (callback) {
				callbacks[id] = callback;
			}
			queue.push(JSON.stringify({ jsonrpc: "2.0", id: id, method: method, params: JSON.stringify(params || {}) }));
			send();
			return id;
		},
		ready: function () {
			ready = true;
			send();
		},
		invokeFinish: function () {
			busy = false;
			send();
		},
		onMessage: function (message) {
			var callback = callbacks[message.id];
			if (callback) {
				delete callbacks[message.id];
				callback(JSON.parse(message.result));
			}
		}
	};
})();
