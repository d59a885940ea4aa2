#!/usr/bin/env python3
"""Stand-in for the news server that the app's tasks call (JikeAsyncTask.host / imgHost).

The real server can't be had here. This one answers the program's paths from the data files in
data/, computing each answer from the request: paging, channel, hour, city code, keyword, docId,
hot areas, weather per city code, the version check, the update download, feedback and images.

    python3 stubs/news-server/news_server.py [PORT]

It listens on 127.0.0.1 (port 0 picks a free one) and prints "news server on http://127.0.0.1:PORT".
"""
import datetime
import hashlib
import json
import os
import re
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


ARTICLES = sorted(load("articles.json"), key=lambda a: a["publishTime"], reverse=True)
TODAY = load("today.json")
WEATHER = load("weather.json")
HOT_AREAS = load("hotareas.json")
VERSION = load("version.json")
OLDER = load("older.json")
FEEDBACKS = []
COMMENTS = {}
# The app's own regions list (its asset) answers the older region.do.
REGIONS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "..", "src", "main", "assets", "region.dat")
CHANNELS = {"国内": 1, "国际": 11, "娱乐": 3, "财经": 4, "互联网": 6, "房产": 5, "汽车": 0, "科技": 9, "教育": 2, "军事": 10, "体育": 8, "社会": 7}


def png(width, height, rgb):
    raw = b"".join(b"\0" + bytes(rgb) * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    header = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")


def image(path):
    """The picture served at path: a solid colour from the path's digest, large or small."""
    digest = hashlib.md5(path.encode()).digest()
    size = (480, 270) if "large" in path else (120, 90)
    return png(size[0], size[1], digest[:3])


def number(query, key, default):
    try:
        return int(query.get(key, [default])[0])
    except ValueError:
        return default


def page(items, query, with_pages=True):
    size = max(1, number(query, "pageSize", 20))
    page_no = max(1, number(query, "pageNo", 1))
    chosen = items[(page_no - 1) * size:page_no * size]
    body = {"pageNo": page_no, "pageSize": size, "recordCount": len(items), "result": chosen}
    if with_pages:
        body["pages"] = (len(items) + size - 1) // size
        body["maxId"] = max([int(a["id"]) for a in chosen] or [0])
    return body


def listed(article):
    keys = ("id", "docId", "title", "content", "summery", "author", "site", "jkUrl", "url", "publishTime", "images")
    return {k: article[k] for k in keys if k in article}


def old_page(items, q, size_key="page_size", no_key="page_no"):
    """The older API's paging: (chosen items, page_no, page_size, page_count)."""
    size = max(1, number(q, size_key, 10))
    page_no = max(1, number(q, no_key, 1))
    return items[(page_no - 1) * size:page_no * size], page_no, size, (len(items) + size - 1) // size


def version_tuple(text):
    return tuple(int(p) for p in text.split(".") if p.isdigit())


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def send(self, code, body, kind="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)
        return True

    def base(self):
        # The server's own address, also for requests that reached it as the HTTP proxy.
        return "http://127.0.0.1:%d" % self.server.server_address[1]

    def article(self, doc_id):
        for a in ARTICLES:
            if a["docId"] == doc_id:
                return dict(a, url=self.base() + "/article/" + a["docId"], jkUrl=self.base() + "/article/" + a["docId"])
        return None

    def articles(self, keep):
        return [listed(self.article(a["docId"])) for a in ARTICLES if keep(a)]

    def do_GET(self):
        self.answer(parse_qs(urlsplit(self.path).query))

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        form = parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True)
        query = parse_qs(urlsplit(self.path).query)
        query.update(form)
        self.answer(query)

    def old_news(self, a):
        """An article as the older lists give it, with the address of its older content page."""
        return {"title": a["title"], "time": a["publishTime"], "intro": a["summery"], "site": a["site"], "from": a["site"],
                "url": self.base() + "/news.do?m=content&docId=" + a["docId"]}

    def older(self, path, q):
        """The older generation's API (Api.host, reached through the HTTP proxy setting)."""
        m = q.get("m", [""])[0]
        info = q.get("info", [""])[0]
        if path == "/":
            return self.send(200, b"ok", "text/plain")
        if path == "/daohang.html":
            links = "".join('<p><a href="%s/news.do?m=content&docId=%s">%s</a></p>' % (self.base(), a["docId"], a["title"]) for a in ARTICLES[:10])
            return self.send(200, ("<html><body>%s</body></html>" % links).encode("utf-8"), "text/html; charset=utf-8")
        if path == "/sy_v2.do" and info in ("ZXXW", "WZTT", "GZ"):
            hour = q.get("h", [None])[0]
            items = [a for a in ARTICLES if hour is None or a["publishTime"][11:13] == hour]
            if info == "GZ" and q.get("order", [""])[0] == "comments":
                items = sorted(items, key=lambda a: len(COMMENTS.get(a["docId"], [])), reverse=True)
            chosen, no, size, count = old_page(items, q)
            news = []
            for a in chosen:
                n = self.old_news(a)
                n.update({"hot": str(100 - int(a["id"]) % 100), "hots": str(100 - int(a["id"]) % 100), "comments": str(len(COMMENTS.get(a["docId"], [])))})
                news.append(n)
            return self.send(200, {"page_no": no, "page_count": count, "page_size": size, "records_count": len(items),
                                   "page_url": self.base() + "/sy_v2.do?info=ZXXW", "news": news})
        if path == "/sy_v2.do" and info == "RC":
            words = sorted({a["site"] for a in ARTICLES})
            chosen, no, size, count = old_page(words, q)
            return self.send(200, {"page_no": no, "page_count": count, "page_size": size, "records_count": len(words),
                                   "hot_words": [{"word": w, "url": self.base() + "/news.do?m=search&words=" + quote(w)} for w in chosen]})
        if path == "/rb_v2.do":
            channel = CHANNELS.get(q.get("pd", ["国内"])[0], 1)
            items = [a for a in ARTICLES if a["channel"] == channel]
            chosen, no, size, count = old_page(items, q)
            ph = [dict(self.old_news(a), level=str(100 - int(a["id"]) % 100)) for a in chosen]
            return self.send(200, {"page_no": no, "page_count": count, "page_size": size, "records_count": len(items), "ph": ph})
        if path == "/gp_v3.do":
            chosen, no, size, count = old_page(OLDER["stocks"], q)
            return self.send(200, {"page_no": no, "pages": count, "page_size": size, "records": len(OLDER["stocks"]),
                                   "result": [{"name": n, "hots": str(h), "url": self.base() + "/news.do?m=search&words=" + quote(n)} for n, h in chosen]})
        if path == "/tj_v2_index.do":
            chosen, no, size, count = old_page(OLDER["recommendations"], q)
            return self.send(200, {"page_no": no, "page_count": count, "page_size": size, "records_count": len(OLDER["recommendations"]),
                                   "result": [{"title": r["title"], "intro": r["intro"], "pic": self.base() + "/img/tj-" + r["docId"] + "-mini.png",
                                               "url": self.base() + "/article/" + r["docId"]} for r in chosen]})
        if path == "/fk.do":
            content = q.get("content", [""])[0].strip()
            if not content:
                return self.send(200, {"state": 0, "info": "反馈内容不能为空"})
            FEEDBACKS.append((q.get("info", [""])[0], content))
            return self.send(200, {"state": 1, "info": "感谢您的第%d条反馈" % len(FEEDBACKS)})
        if path == "/news.do" and m == "search":
            word = q.get("words", [""])[0].strip()
            items = [a for a in ARTICLES if word and any(word in a[k] for k in ("title", "summery", "content", "site"))]
            chosen, no, size, count = old_page(items, q)
            return self.send(200, {"page_no": no, "page_size": size, "records": len(items), "result": [self.old_news(a) for a in chosen]})
        if path == "/news.do" and m in ("content", "comment", "publish"):
            a = self.article(q.get("docId", [""])[0])
            if a is None:
                return self.send(404, {"error": "no such docId"})
            doc = a["docId"]
            if m == "content":
                pics = [self.base() + i["large"] for i in a.get("images", [])]
                # small_pic: the bytes of the first small picture, in hex
                small = image(a["images"][0]["mini"]).hex() if a.get("images") else ""
                return self.send(200, {"news": {"title": a["title"], "content": a["content"], "from_url": a["url"], "intro": a["summery"]},
                                       "pic_url": pics, "pic_type": "", "small_pic": small,
                                       "comments_url": self.base() + "/news.do?m=comment&docId=" + doc,
                                       "pub_comment_url": self.base() + "/news.do?m=publish&docId=" + doc})
            if m == "comment":
                items = list(reversed(COMMENTS.get(doc, [])))
                chosen, no, size, count = old_page(items, q)
                return self.send(200, {"page_no": no, "page_size": size, "records_count": len(items),
                                       "comment_url": self.base() + "/news.do?m=comment&docId=" + doc,
                                       "comments": [{"time": t, "mobile": mob, "content": c, "pic": p} for t, mob, c, p in chosen]})
            content = q.get("content", [""])[0].strip()
            if not content:
                return self.send(200, {"state": "0", "info": "评论内容不能为空"})
            COMMENTS.setdefault(doc, []).append((datetime.datetime.now().strftime("%Y-%m-%d %H:%M"), q.get("mobile", ["网友"])[0], content, q.get("pic", ["0"])[0]))
            return self.send(200, {"state": "1", "info": "评论成功"})
        if path == "/weather.do":
            self.path = "/weather?city=" + q.get("city", [""])[0]
            return self.answer({"city": q.get("city", [""])})
        if path == "/version.do":
            return self.send(200, {"mobile_type": q.get("m", ["A"])[0], "version": VERSION["version"], "desc": VERSION["intro"],
                                   "url": self.base() + "/download/jikenews.apk", "pub_time": datetime.date.today().isoformat()})
        if path == "/today_v3.do" and m == "list":
            chosen, no, size, count = old_page(TODAY, q)
            return self.send(200, {"page_no": no, "page_count": count, "page_size": size, "records_count": len(TODAY),
                                   # "score" here is the level of 1 to 5 that the list's stars show
                                   "result": [{"title": t["title"], "score": str(int(float(t["score"]) / 2 + 0.5)), "source": "历史上的今天",
                                               "url": self.base() + "/today_v3.do?m=content&id=" + t["docId"]} for t in chosen]})
        if path == "/today_v3.do" and m in ("content", "grade"):
            for t in TODAY:
                if t["docId"] == q.get("id", [""])[0]:
                    if m == "grade":
                        return self.send(200, {"info": "评分成功，您打了%s分" % q.get("score", ["0"])[0]})
                    return self.send(200, {"title": t["title"], "content": t["content"], "score": t["score"], "source": "历史上的今天",
                                           "grade_url": self.base() + "/today_v3.do?m=grade&id=" + t["docId"]})
            return self.send(404, {"error": "no such id"})
        if path == "/citynews_v3.do" and m == "news":
            items = [a for a in ARTICLES if a.get("city") == q.get("area", [""])[0]]
            chosen, no, size, count = old_page(items, q)
            return self.send(200, {"page_no": no, "page_size": size, "records": len(items),
                                   "result": [{"site": a["site"], "time": a["publishTime"], "title": a["title"],
                                               "url": self.base() + "/news.do?m=content&docId=" + a["docId"]} for a in chosen]})
        if path == "/citynews_v3.do" and m == "hot":
            q["area"] = [q.get("area", ["0"])[0]]
            return self.send(200, [dict(h, parent_code=h["pcode"]) for h in self.hot(q)])
        if path == "/wait_mes.do":
            after = number(q, "id", 0)
            items = [t for t in OLDER["tips"] if t["id"] > after]
            chosen, no, size, count = old_page(items, q)
            return self.send(200, {"max_id": max([t["id"] for t in chosen] or [after]), "page_no": no, "pages": count, "page_size": size,
                                   "records": len(items), "result": [dict(t, pic="") for t in chosen]})
        if path == "/region.do":
            with open(REGIONS, encoding="utf-8") as f:
                return self.send(200, f.read().encode("utf-8"))
        return None

    def hot(self, q):
        area = q.get("area", ["0"])[0]
        if area == "0":
            found = HOT_AREAS
        elif area.startswith("["):
            # two corners, [{l:lngE6,b:latE6},{l:…,b:…}]
            bs = sorted(int(b) for b in re.findall(r"b\W*(-?\d+)", area))
            ls = sorted(int(l) for l in re.findall(r"l\W*(-?\d+)", area))
            found = [h for h in HOT_AREAS if bs[0] <= h["b"] <= bs[1] and ls[0] <= h["l"] <= ls[1]]
        else:
            found = [h for h in HOT_AREAS if h["pcode"] == area]
        return sorted(found, key=lambda h: h["hot"], reverse=True)[:number(q, "pageSize", 10)]

    def answer(self, q):
        path = urlsplit(self.path).path
        m = q.get("m", [""])[0]
        if self.older(path, q) is not None:
            return
        if path.startswith("/img/"):
            return self.send(200, image(path), "image/png")
        if path.startswith("/article/"):
            a = self.article(path[len("/article/"):])
            if a is None:
                return self.send(404, {"error": "no such docId"})
            html = "<html><body><h1>%s</h1><p>%s</p><p>%s</p></body></html>" % (a["title"], a["site"], a["content"])
            return self.send(200, html.encode("utf-8"), "text/html; charset=utf-8")
        if path in ("/focusNews", "/realtimeNews", "/cityNews") and m == "content":
            a = self.article(q.get("docId", [""])[0])
            if a is None:
                return self.send(404, {"error": "no such docId"})
            return self.send(200, {k: a[k] for k in ("content", "title", "url", "publishTime", "site")})
        if path == "/focusNews" and m == "list":
            channel = number(q, "channel", 255)
            return self.send(200, page(self.articles(lambda a: channel == 255 or a["channel"] == channel), q))
        if path == "/focusNews" and m == "bigPic":
            return self.send(200, page(self.articles(lambda a: a.get("bigPic")), q))
        if path == "/realtimeNews" and m == "list":
            channel, hour = number(q, "channel", 255), number(q, "hour", -1)
            return self.send(200, page(self.articles(
                lambda a: int(a["publishTime"][11:13]) == hour and (channel == 255 or a["channel"] == channel)), q))
        if path == "/cityNews" and m == "list":
            city = q.get("cityCode", [""])[0]
            return self.send(200, page(self.articles(lambda a: a.get("city") == city), q))
        if path == "/search":
            word = q.get("q", [""])[0].strip()
            found = self.articles(lambda a: word != "" and any(word in a[k] for k in ("title", "summery", "content")))
            return self.send(200, page(found, q, with_pages=False))
        if path == "/today" and m == "list":
            body = page([{k: t[k] for k in ("docId", "title", "score")} for t in TODAY], q, with_pages=False)
            last = body["pageNo"] * body["pageSize"] >= len(TODAY)
            body["nextPage"] = "" if last else str(body["pageNo"] + 1)
            return self.send(200, body)
        if path == "/today" and m == "content":
            for t in TODAY:
                if t["docId"] == q.get("id", [""])[0]:
                    return self.send(200, {k: t[k] for k in ("title", "content", "score")})
            return self.send(404, {"error": "no such id"})
        if path == "/weather":
            city = WEATHER.get(q.get("city", [""])[0])
            if city is None:
                return self.send(200, {"error": "no weather for this city"})
            today = datetime.date.today()
            weas = []
            for i, (wea, code, tem, wind) in enumerate(city["days"]):
                day = today + datetime.timedelta(days=i)
                weas.append({"wea": wea, "wea_code": code, "tem": tem, "wind": wind, "di": city["di"], "uvi": city["uvi"],
                             "date": day.strftime("%Y-%m-%d"), "date2": "%d月%d日" % (day.month, day.day),
                             "week": "星期" + "一二三四五六日"[day.weekday()]})
            return self.send(200, {"city": city["city"], "pub_time": today.strftime("%Y-%m-%d") + " 07:00", "wea": weas})
        if path == "/hotArea":
            return self.send(200, self.hot(q))
        if path == "/version" and m == "check":
            client = version_tuple(q.get("version", ["0"])[0])
            if client < version_tuple(VERSION["minVersion"]):
                force = 1
            elif client < version_tuple(VERSION["version"]):
                force = 0
            else:
                force = -1
            return self.send(200, {"http": self.base() + "/download/jikenews.apk", "isForce": force, "intro": VERSION["intro"]})
        if path == "/download/jikenews.apk":
            return self.send(200, ("JikeNews %s update package\n" % VERSION["version"]).encode(), "application/vnd.android.package-archive")
        if path == "/feedback" and m == "add":
            content = q.get("content", [""])[0].strip()
            if not content:
                return self.send(200, {"state": 0, "info": "反馈内容不能为空"})
            FEEDBACKS.append((q.get("contact", [""])[0], content))
            return self.send(200, {"state": 1, "info": "感谢您的第%d条反馈" % len(FEEDBACKS)})
        return self.send(404, {"error": "unknown path " + path})


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("news server on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
