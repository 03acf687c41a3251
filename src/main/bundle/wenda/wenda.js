/* The page side of the app's bridge (com.youdao.jssdk.YDKManager), and what the community pages share. */
var ydk = {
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
        if (callback) callback(data);
    },
    _event: function (name, data) {
        var handler = ydk.handlers[name];
        return handler ? handler(data) : null;
    }
};

var wenda = {
    server: 'http://forum.community.example/wenda/',
    param: function (name) {
        var match = new RegExp('[?&]' + name + '=([^&#]*)').exec(location.search);
        return match ? decodeURIComponent(match[1]) : null;
    },
    get: function (url, done) {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', url.indexOf('http') === 0 ? url : wenda.server + url);
        xhr.withCredentials = true;
        xhr.onload = function () { done(JSON.parse(xhr.responseText)); };
        xhr.onerror = function () { done({error: -1, posts: [], channels: []}); };
        xhr.send();
    },
    esc: function (text) {
        var div = document.createElement('div');
        div.textContent = text == null ? '' : text;
        return div.innerHTML;
    },
    box: function () { return document.getElementById('list'); },
    /* A list of posts the query names, with pull to refresh and load more. */
    list: function (title, query) {
        ydk.call('setTitle', {title: title});
        ydk.call('setRefreshEnabled', {enabled: true});
        ydk.call('setLoadMoreEnabled', {enabled: true});
        var page = 0;
        function load(more) {
            wenda.get('posts?' + query + '&page=' + page, function (res) {
                ydk.call(more ? 'setLoadingMore' : 'setRefreshing', {loadingMore: false, refreshing: false});
                if (res.error === 2) {
                    ydk.call('login', {}, function (user) { if (user.login) load(false); });
                    return;
                }
                if (!more) wenda.box().innerHTML = '';
                res.posts.forEach(function (post) {
                    wenda.box().insertAdjacentHTML('beforeend', '<div class="item"><a href="post_detail.html?id=' + post.id + '">'
                        + wenda.esc(post.title) + '</a><div class="meta">' + wenda.esc(post.author) + ' · 回复 ' + post.replies.length + '</div></div>');
                });
                if (!wenda.box().innerHTML) wenda.box().innerHTML = '<p class="meta">暂无内容</p>';
            });
        }
        ydk.on('onRefresh', function () { page = 0; load(false); });
        ydk.on('onLoadMore', function () { page++; load(true); });
        load(false);
    },
    /* One post and its replies, with the reply editor, the share and delete menus. */
    post: function () {
        var id = wenda.param('id');
        wenda.get('posts?id=' + id, function (res) {
            var post = res.posts && res.posts[0];
            if (!post) {
                wenda.box().textContent = '帖子不存在';
                return;
            }
            ydk.call('setTitle', {title: post.title});
            ydk.call('showReplyInfo', {replyCount: post.replies.length});
            ydk.call('showReplyEditor', {silence: true, postId: post.id});
            ydk.call('share', {silence: true, title: post.title, desc: post.content.replace(/<[^>]*>/g, ''),
                link: 'http://xue.forum.example/bbs/post_detail?id=' + post.id}, function () {});
            if (post.mine) ydk.call('showPostDelete', {postId: post.id});
            var html = '<h3>' + wenda.esc(post.title) + '</h3><div class="meta">' + wenda.esc(post.author) + '</div><div>' + post.content + '</div><div id="replies">';
            post.replies.forEach(function (reply) {
                html += '<div class="item"><div class="meta">' + wenda.esc(reply.author) + '</div>' + reply.content
                    + ' <a href="javascript:void(0)" data-reply="' + reply.id + '" data-user="' + wenda.esc(reply.author) + '">回复</a></div>';
            });
            wenda.box().innerHTML = html + '</div>';
            wenda.media(wenda.box());
        });
        document.addEventListener('click', function (e) {
            var reply = e.target.getAttribute('data-reply');
            if (reply) ydk.call('showReplyEditor', {silence: false, postId: id, replyTo: reply, userName: e.target.getAttribute('data-user')});
        });
        ydk.on('onReply', function () { location.reload(); });
        ydk.on('goToHotReplies', function () { document.getElementById('replies').scrollIntoView(); });
    },
    /* Pictures open in the app's viewer, voice clips play through the app. */
    media: function (box) {
        var images = box.getElementsByTagName('img'), urls = [];
        for (var i = 0; i < images.length; i++) urls.push(images[i].src);
        Array.prototype.forEach.call(images, function (image) {
            image.style.maxWidth = '100%';
            image.onclick = function () { ydk.call('previewImage', {current: image.src, urls: urls}); };
        });
        Array.prototype.forEach.call(box.getElementsByTagName('audio'), function (audio) {
            var button = document.createElement('button');
            button.textContent = '播放语音 ' + Math.round((audio.getAttribute('data-length') || 0) / 1000) + '″';
            button.onclick = function () { ydk.call('playVoice', {localId: audio.getAttribute('src')}); };
            audio.parentNode.replaceChild(button, audio);
        });
    },
    /* The menus of the community's main pages: messages and channels. */
    menus: function () {
        ydk.call('showUC');
        ydk.call('showChannel');
        ydk.on('showUCAction', function () { location.href = 'reply_msg.html'; });
        ydk.on('showChannelAction', function () { location.href = 'channels.html'; });
    }
};
