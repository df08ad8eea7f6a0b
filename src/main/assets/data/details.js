// Script of details.html and details_<style>.html: the functions the app calls through javascript: URLs.
// Inline textile: *bold*, _italic_, "text":url
function textileInline(s) {
    return s.replace(/"([^"]+)":([^\s<]*[^\s<.,;:!?)])/g, '<a href="$2">$1</a>')
            .replace(/(^|[\s(>])\*([^*\s]|[^*\s][^*\n]*[^*\s])\*(?=$|[\s).,;:!?<])/g, '$1<b>$2</b>')
            .replace(/(^|[\s(>])_([^_\s]|[^_\s][^_\n]*[^_\s])_(?=$|[\s).,;:!?<])/g, '$1<i>$2</i>');
}

// Minimal textile: blank lines split paragraphs, single line breaks become <br />, "h1." - "h4."
// give headings, lines all starting with "* " or "# " give a list. Any HTML in the text is kept.
function textile(text) {
    var blocks = String(text).replace(/\r\n?/g, '\n').split(/\n\s*\n/);
    var html = '';
    for (var i = 0; i < blocks.length; i++) {
        var block = blocks[i].replace(/^\s+|\s+$/g, '');
        if (block.length == 0) continue;
        var lines = block.split('\n');
        var m = block.match(/^(h[1-4]|p)\.\s+([\s\S]*)$/);
        if (m) {
            var tag = m[1];
            html += '<' + tag + '>' + textileInline(m[2]).replace(/\n/g, '<br />') + '</' + tag + '>';
        } else if (/^[*#] /.test(lines[0]) && lines.every(function (l) { return l.charAt(0) == lines[0].charAt(0) && l.charAt(1) == ' '; })) {
            var list = lines[0].charAt(0) == '*' ? 'ul' : 'ol';
            html += '<' + list + '>';
            for (var j = 0; j < lines.length; j++) html += '<li>' + textileInline(lines[j].substring(2)) + '</li>';
            html += '</' + list + '>';
        } else {
            html += '<p>' + textileInline(block).replace(/\n/g, '<br />') + '</p>';
        }
    }
    return html;
}

// Called by the app once the page has loaded: the description (textile) and, optionally, extra
// HTML shown below it (the clarification/assessment block on NGSS builds, empty otherwise).
function updateTextile(text, extraHtml) {
    document.getElementById('content').innerHTML = textile(text || '');
    document.getElementById('extra').innerHTML = extraHtml || '';
}

// The few jQuery calls the app injects after the notes:
//   $(".note-updated").delay(2500).hide("slow", function () { $(".note-created-hidden").show("fade"); })
function $(selector) { return new Elements(document.querySelectorAll(selector)); }
function Elements(list) { this.list = list; this.wait = 0; }
Elements.prototype.setDisplay = function (display, done) {
    var list = this.list;
    setTimeout(function () {
        for (var i = 0; i < list.length; i++) list[i].style.display = display;
        if (typeof done == 'function') done();
    }, this.wait);
    return this;
};
Elements.prototype.delay = function (ms) { this.wait += ms; return this; };
Elements.prototype.hide = function (speed, done) { return this.setDisplay('none', done); };
Elements.prototype.show = function (speed, done) { return this.setDisplay('inline', done); };
