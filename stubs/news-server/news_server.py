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
from urllib.parse import parse_qs, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


ARTICLES = sorted(load("articles.json"), key=lambda a: a["publishTime"], reverse=True)
TODAY = load("today.json")
WEATHER = load("weather.json")
HOT_AREAS = load("hotareas.json")
VERSION = load("version.json")
FEEDBACKS = []


def png(width, height, rgb):
    raw = b"".join(b"\0" + bytes(rgb) * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    header = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")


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

    def base(self):
        return "http://" + self.headers.get("Host", "127.0.0.1")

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

    def answer(self, q):
        path = urlsplit(self.path).path
        m = q.get("m", [""])[0]
        if path.startswith("/img/"):
            digest = hashlib.md5(path.encode()).digest()
            size = (480, 270) if "large" in path else (120, 90)
            return self.send(200, png(size[0], size[1], digest[:3]), "image/png")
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
                return self.send(404, {"error": "no weather for this city"})
            today = datetime.date.today()
            weas = []
            for i, (wea, code, tem, wind) in enumerate(city["days"]):
                day = today + datetime.timedelta(days=i)
                weas.append({"wea": wea, "wea_code": code, "tem": tem, "wind": wind, "di": city["di"], "uvi": city["uvi"],
                             "date": day.strftime("%Y-%m-%d"), "date2": "%d月%d日" % (day.month, day.day),
                             "week": "星期" + "一二三四五六日"[day.weekday()]})
            return self.send(200, {"city": city["city"], "pub_time": today.strftime("%Y-%m-%d") + " 07:00", "wea": weas})
        if path == "/hotArea":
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
            found = sorted(found, key=lambda h: h["hot"], reverse=True)[:number(q, "pageSize", 10)]
            return self.send(200, found)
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
