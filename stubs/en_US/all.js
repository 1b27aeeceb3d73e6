/*
 * A stand-in for Facebook's JavaScript SDK (//connect.facebook.net/en_US/all.js), a sign-in service
 * this machine can't reach: not the SDK, only the FB members that this project calls.
 * The user's Facebook session lives in this browser's localStorage: the signed-in user id and the
 * app ids that user has authorized, with the scope. serve.sh beside this file serves it.
 */
(function(w, d) {
    var KEY = 'facebook-stand-in', LIFETIME = 7200, appId;

    function session() {
        return JSON.parse(w.localStorage.getItem(KEY) || '{"apps": {}}');
    }

    // a token computed from its parts; nothing checks it
    function digest(text) {
        var h = 7;
        for (var i = 0; i < text.length; i++) {
            h = (h * 31 + text.charCodeAt(i)) >>> 0;
        }
        return h.toString(16);
    }

    function status() {
        var s = session(), app = s.apps[appId];
        if (!s.user) {
            return {status: 'unknown', authResponse: null};
        }
        if (!app) {
            return {status: 'not_authorized', authResponse: null};
        }
        var parts = [s.user, appId, app.scope, app.time].join('|');
        var payload = w.btoa(JSON.stringify({user_id: s.user, app_id: appId, scope: app.scope, issued_at: app.time}));
        return {status: 'connected', authResponse: {
            accessToken: 'AT' + digest(parts) + digest(parts + '|token'),
            expiresIn: Math.max(0, app.time + LIFETIME - Math.floor(Date.now() / 1000)),
            signedRequest: digest(payload) + '.' + payload,
            userID: s.user
        }};
    }

    function element(tag, text, parent) {
        var e = d.createElement(tag);
        e.appendChild(d.createTextNode(text));
        parent.appendChild(e);
        return e;
    }

    function login(cb, opts) {
        var scope = (opts && opts.scope) || '';
        var dialog = element('div', 'Log in to Facebook for app ' + appId, d.body);
        dialog.className = 'fb-stand-in-dialog';
        dialog.style.cssText = 'position: fixed; top: 100px; left: 100px; z-index: 100000; padding: 10px; background: #fff; border: 2px solid #3b5998;';
        element('p', 'Requested permissions: ' + (scope || 'none'), dialog);
        var id = element('input', '', dialog);
        id.placeholder = 'User id';
        element('button', 'Log In', dialog).onclick = function() {
            if (!id.value) {
                return;
            }
            var s = session();
            if (s.user != id.value) {
                s = {user: id.value, apps: {}};
            }
            s.apps[appId] = {scope: scope, time: Math.floor(Date.now() / 1000)};
            w.localStorage.setItem(KEY, JSON.stringify(s));
            d.body.removeChild(dialog);
            cb(status());
        };
        element('button', 'Cancel', dialog).onclick = function() {
            d.body.removeChild(dialog);
            cb(status());
        };
    }

    function loginButton(div) {
        div.innerHTML = '';
        var out = div.getAttribute('data-autologoutlink') == 'true' && status().status == 'connected';
        element('button', out ? 'Log Out' : 'Log In', div).onclick = function() {
            var again = function() { loginButton(div); };
            if (out) {
                w.FB.logout(again);
            } else {
                w.FB.login(again, {scope: div.getAttribute('data-scope')});
            }
        };
    }

    function likeButton(div) {
        div.innerHTML = '';
        var href = div.getAttribute('data-href') || w.location.href;
        var like = element('button', 'Like', div);
        like.title = 'Like ' + href;
        like.onclick = function() {
            like.innerHTML = like.innerHTML == 'Like' ? 'Liked' : 'Like';
        };
        if (div.getAttribute('data-send') == 'true') {
            element('button', 'Send', div).title = 'Send ' + href;
        }
    }

    function parse(root, className, render) {
        var found = [].slice.call(root.getElementsByClassName(className));
        if (root.classList && root.classList.contains(className)) {
            found.push(root);
        }
        found.forEach(render);
    }

    w.FB = {
        init: function(opts) {
            appId = opts.appId;
        },
        getLoginStatus: function(cb) {
            cb(status());
        },
        login: login,
        logout: function(cb) {
            w.localStorage.removeItem(KEY);
            cb(status());
        },
        XFBML: {
            parse: function(root) {
                parse(root || d, 'fb-login-button', loginButton);
                parse(root || d, 'fb-like', likeButton);
            }
        }
    };

    if (w.fbAsyncInit) {
        w.fbAsyncInit();
    }
})(window, document);
