// Finds the stream map in a YouTube watch page and returns its sources as
// {"items":[{"type":…,"url":…,"quality":…}]}; a page without a map gives no items.
function decode(value) {
    return decodeURIComponent(value.replace(/\+/g, ' '));
}

function parse(html) {
    var items = [];
    var match = /"url_encoded_fmt_stream_map"\s*:\s*"([^"]*)"/.exec(html);
    if (match) {
        var streams = match[1].split(',');
        for (var i = 0; i < streams.length; i++) {
            var fields = {};
            var pairs = streams[i].split('&');
            for (var j = 0; j < pairs.length; j++) {
                var pair = pairs[j].split('=');
                fields[pair[0]] = decode(pair.slice(1).join('='));
            }
            if (fields.url && fields.quality && fields.type) {
                items.push({ type: fields.type.split(';')[0], url: fields.url, quality: fields.quality });
            }
        }
    }
    return JSON.stringify({ items: items });
}
