// Bridge to the app: calls go out through window.YDKNative.postMessage(JSON text of
// {handlerName, data, callbackId}); answers come back to window.YDKBridge.handleMessageFromNative
// as {responseId, responseData}.
(function () {
  var seq = 0, callbacks = {};
  window.YDKBridge = {
    handleMessageFromNative: function (msg) {
      if (typeof msg === 'string') { try { msg = JSON.parse(msg); } catch (e) { return; } }
      if (!msg) { return; }
      if (msg.responseId && callbacks[msg.responseId]) {
        callbacks[msg.responseId](msg.responseData || {});
      } else if (msg.handlerName && msg.callbackId && window.YDKNative) {
        window.YDKNative.postMessage(JSON.stringify({ responseId: msg.callbackId, responseData: { code: 1000 } }));
      }
    }
  };
  window.callNative = function (handlerName, data, callback) {
    var message = { handlerName: handlerName, data: data || {} };
    if (callback) { message.callbackId = 'page_' + (++seq); callbacks[message.callbackId] = callback; }
    if (window.YDKNative) { window.YDKNative.postMessage(JSON.stringify(message)); }
  };
  window.isOk = function (res) { return !res || res.code === undefined || res.code === 1000; };
  window.payload = function (res) {
    var d = (res && res.data !== undefined) ? res.data : res;
    if (typeof d === 'string') { try { d = JSON.parse(d); } catch (e) { } }
    if (typeof d === 'string') { try { d = JSON.parse(d); } catch (e) { } }
    return d;
  };
  window.queryParam = function (name) {
    var m = new RegExp('[?&]' + name + '=([^&#]*)').exec(location.search);
    return m ? decodeURIComponent(m[1]) : null;
  };
})();
