#!/usr/bin/env python3
"""Stand-in for the shop's web API, which can't be had here.

    python3 stubs/shop_api.py [port]      (default 8080)

Serves POST /app/Api/<name> on 127.0.0.1 with form parameters and answers JSON objects with the
keys the app reads. The catalogue, users, coupons and wallets come from shop_data.json beside this
file; favourites, wallets, referrals and orders then change in memory only. Product images and
category banners are served by this server too, as small solid-colour PNGs.
"""
import datetime
import json
import os
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

PREFIX = "/app/Api/"

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "shop_data.json")) as f:
    DATA = json.load(f)
USERS = {u["id"]: u for u in DATA["users"]}
PRODUCTS = {p["product_id"]: p for p in DATA["products"]}
SUB_CATEGORIES = {s["sub_category_id"]: s for s in DATA["sub_categories"]}
for u in USERS.values():
    u["favourites"] = set(u["favourites"])
    u["used_by"] = 0
ORDERS = []
LOCK = threading.Lock()


def money(value):
    return "%.2f" % float(value)


def png(rgb, size=16):
    row = b"\x00" + bytes(rgb) * size
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * size)) + chunk(b"IEND", b""))


def fail(message):
    return {"status": "false", "message": message}


def ok(**answer):
    return dict(status="true", **answer)


class Api:
    """One method per API name; each takes the form parameters and the server's own base URL."""

    def __init__(self, params, host):
        self.p = params
        self.host = host

    def _user(self):
        return USERS.get(self.p.get("user_id", ""))

    def _category_of(self, product):
        return SUB_CATEGORIES[product["sub_category_id"]]["category_id"]

    def _product(self, product, user):
        original, discount = float(product["original_price"]), float(product["discount_price"])
        return {
            "product_id": product["product_id"],
            "product_name": product["product_name"],
            "product_description": product["product_description"],
            "original_price": money(original),
            "discount_price": money(discount),
            "discount_percent": "%d%%" % round(100 * (original - discount) / original),
            "product_image": "%s/images/%s.png" % (self.host, product["product_id"]),
            "is_favourite": "1" if user and product["product_id"] in user["favourites"] else "0",
        }

    def login(self):
        for u in USERS.values():
            if u["mobile"] == self.p.get("mobile") and u["password"] == self.p.get("password"):
                keys = ("id", "name", "email", "mobile", "image", "my_referral_code")
                return ok(result=[{k: u[k] for k in keys}])
        return fail("Invalid mobile number or password")

    def getcategories(self):
        return ok(result=DATA["categories"])

    def getsubcategories(self):
        cid = self.p.get("category_id")
        rows = [{"sub_category_id": s["sub_category_id"], "sub_category_name": s["sub_category_name"]}
                for s in DATA["sub_categories"] if s["category_id"] == cid]
        return ok(banner_image="%s/banners/%s.png" % (self.host, cid), result=rows)

    def getproducts(self):
        cid, sid, user = self.p.get("category_id"), self.p.get("sub_category_id", "0"), self._user()
        return ok(result=[self._product(p, user) for p in DATA["products"]
                          if self._category_of(p) == cid and sid in ("0", p["sub_category_id"])])

    def getproductdetails(self):
        product = PRODUCTS.get(self.p.get("product_id"))
        if not product:
            return fail("Product not found")
        return ok(result=[self._product(product, self._user())])

    def productsearch(self):
        return ok(result=[{"product_id": p["product_id"], "product_name": p["product_name"]} for p in DATA["products"]])

    def addtofavourite(self):
        user, pid = self._user(), self.p.get("product_id")
        if not user or pid not in PRODUCTS:
            return fail("Unknown user or product")
        if self.p.get("is_favourite") == "1":
            user["favourites"].add(pid)
            return ok(message="Added to favourites")
        user["favourites"].discard(pid)
        return ok(message="Removed from favourites")

    def getfavouriteproduct(self):
        user = self._user()
        if not user:
            return fail("Unknown user")
        return ok(result=[self._product(p, user) for p in DATA["products"] if p["product_id"] in user["favourites"]])

    def usereferralcode(self):
        user, code = self._user(), self.p.get("frnd_ref_code", "").strip().upper()
        owner = next((u for u in USERS.values() if u["my_referral_code"] == code), None)
        if not user or not owner:
            return fail("Invalid referral code")
        if owner is user:
            return fail("You can't use your own referral code")
        owner["used_by"] += 1
        user["wallet_amount"] = float(user["wallet_amount"]) + DATA["referral_bonus"]
        return ok(message="Referral code applied: %s added to your wallet" % money(DATA["referral_bonus"]))

    def Wallet(self):
        user = self._user()
        if not user:
            return fail("Unknown user")
        return ok(result=[{"used_by": user["used_by"], "wallet_amount": money(user["wallet_amount"])}])

    def _coupon(self, code):
        return next((c for c in DATA["coupons"] if c["coupon_code"] == code.strip().upper()), None)

    def checkcoupon(self):
        c = self._coupon(self.p.get("coupon_code", ""))
        if not c:
            return fail("Invalid coupon code")
        return ok(result=[{"coupon_code": c["coupon_code"], "coupon_amount": str(c["coupon_amount"])}])

    def checkout(self):
        user = self._user()
        if not user:
            return fail("Unknown user")
        try:
            items = json.loads(self.p.get("order_json_array", ""))["result"]
        except (ValueError, KeyError, TypeError):
            items = []
        if not items:
            return fail("Your cart is empty")
        coupon = self._coupon(self.p.get("my_coupon_code", ""))
        order = {
            "order_id": str(1000 + len(ORDERS) + 1),
            "user_id": user["id"],
            "order_date": datetime.date.today().strftime("%d-%m-%Y"),
            "delivery_status": "Processing",
            "total_amount": self.p.get("total_amount", ""),
            "payment_status": "pending",
            "user_details": {
                "user_name": self.p.get("proceed_name", ""),
                "mobile_no": self.p.get("proceed_mobile", ""),
                "coupon_discount": str(coupon["coupon_amount"]) + "%" if coupon else "0",
                "effective_price": self.p.get("effective_price", ""),
            },
            "purchase_info": [{
                "image": "%s/images/%s.png" % (self.host, i.get("product_id")),
                "title": i.get("title", ""),
                "description": i.get("description", ""),
                "price": str(i.get("price", "")),
                "quantity": str(i.get("quantity", "")),
            } for i in items],
        }
        ORDERS.append(order)
        # What the wallet paid is spent: the app sends what is left of it.
        user["wallet_amount"] = float(self.p.get("wallet_amount") or 0)
        return ok(order_id=order["order_id"], message="Order placed")

    def _order(self):
        return next((o for o in ORDERS if o["order_id"] == self.p.get("order_id")
                     and o["user_id"] == self.p.get("user_id")), None)

    def payment_status(self):
        order = self._order()
        if not order:
            return fail("Order not found")
        order["payment_status"] = "done"
        return ok(message="Payment received")

    def CanclePayment(self):
        order = self._order()
        if not order:
            return fail("Order not found")
        order["payment_status"] = "cancel"
        return ok(message="Order cancelled")

    def myorderList(self):
        keys = ("order_id", "order_date", "delivery_status", "total_amount", "payment_status",
                "user_details", "purchase_info")
        return ok(result=[{k: o[k] for k in keys} for o in reversed(ORDERS) if o["user_id"] == self.p.get("user_id")])


NAMES = {n for n in vars(Api) if not n.startswith("_")}


class Handler(BaseHTTPRequestHandler):

    def send(self, code, body, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        # /images/<product_id>.png and /banners/<category_id>.png
        name = self.path.rsplit("/", 1)[-1]
        if self.path.startswith(("/images/", "/banners/")) and name.endswith(".png"):
            seed = zlib.crc32(self.path.encode())
            self.send(200, png((seed & 0x7F, (seed >> 8) & 0x7F, 0x80 | (seed >> 16) & 0x7F)), "image/png")
        else:
            self.send(404, b"", "text/plain")

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True)
        params = {k: v[0] for k, v in form.items()}
        name = self.path.split("?", 1)[0][len(PREFIX):] if self.path.startswith(PREFIX) else ""
        if name in NAMES:
            with LOCK:
                answer = getattr(Api(params, "http://" + self.headers.get("Host", "127.0.0.1")), name)()
            code = 200
        else:
            answer, code = fail("Unknown API: " + self.path), 404
        self.send(code, json.dumps(answer).encode(), "application/json")

    def log_message(self, fmt, *args):
        sys.stderr.write("shop_api: " + (fmt % args) + "\n")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("shop_api: serving http://127.0.0.1:%d%s" % (port, PREFIX), flush=True)
    server.serve_forever()
