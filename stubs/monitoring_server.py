#!/usr/bin/env python3
"""Stand-in for the monitoring server that commands FlexAgent agents (it is not rebuilt).

Listens on 127.0.0.1:PORT and speaks the agent's frame ("FSCD\\x01", the payload's length
as 8 bytes little-endian, the payload in UTF-8). It
  - answers an active-check request ("FSC_GET_ACTIVE_CHECKS\\nHOST\\n") with the lines of the
    checks file, one check a line: KEY:REFRESH_SECONDS:LAST_LOG_SIZE:ITEM_ID;
  - records heartbeats (<heartbeat>...</heartbeat>);
  - records data messages (<req>... base64 fields ...</req>) and completed store-and-forward
    files (<items><item><req>...</req></item>...</items>) and acknowledges them with "OK",
    or with "REFUSED" while the refuse file exists.
Everything received is appended as one JSON object a line to the record file.

usage: monitoring_server.py PORT CHECKS_FILE RECORD_FILE [REFUSE_FILE]
"""
import base64, json, os, re, socket, struct, sys, threading

PREFIX = b'FSCD\x01'


def read_frame(conn):
    data = b''
    conn.settimeout(10)
    while True:
        if data.startswith(PREFIX) and len(data) >= 13:
            length = struct.unpack('<q', data[5:13])[0]
            if len(data) >= 13 + length:
                return data[13:13 + length]
        chunk = conn.recv(65536)
        if not chunk:
            return data[13:] if data.startswith(PREFIX) else data
        data += chunk


def frame(text):
    payload = text.encode('utf-8')
    return PREFIX + struct.pack('<q', len(payload)) + payload


def fields(xml):
    out = {}
    for tag, value in re.findall(r'<(\w+)>([^<]*)</\1>', xml):
        try:
            out[tag] = base64.b64decode(value).decode('utf-8')
        except Exception:
            out[tag] = value
    return out


def handle(conn, checks_file, record_file, refuse_file, lock):
    with conn:
        text = read_frame(conn).decode('utf-8', 'replace')
        answer, record = None, None
        if text.startswith('FSC_GET_ACTIVE_CHECKS'):
            host = text.split('\n')[1] if '\n' in text else ''
            with open(checks_file) as f:
                answer = f.read()
            record = {'type': 'active_checks', 'host': host}
        elif text.startswith('<heartbeat>'):
            record = {'type': 'heartbeat', **{k: v for k, v in re.findall(r'<(\w+)>([^<]*)</\1>', text)}}
        elif text.startswith('<req>') or text.startswith('<items>'):
            reqs = [fields(r) for r in re.findall(r'<req>(.*?)</req>', text)]
            refused = bool(refuse_file) and os.path.exists(refuse_file)
            answer = 'REFUSED' if refused else 'OK'
            record = {'type': 'file' if text.startswith('<items>') else 'data', 'refused': refused, 'values': reqs}
        else:
            record = {'type': 'unknown', 'text': text}
        if answer is not None:
            conn.sendall(frame(answer))
        with lock, open(record_file, 'a') as f:
            f.write(json.dumps(record) + '\n')


def main():
    port, checks_file, record_file = int(sys.argv[1]), sys.argv[2], sys.argv[3]
    refuse_file = sys.argv[4] if len(sys.argv) > 4 else None
    server = socket.socket()
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(('127.0.0.1', port))
    server.listen(50)
    lock = threading.Lock()
    while True:
        conn, _ = server.accept()
        threading.Thread(target=handle, args=(conn, checks_file, record_file, refuse_file, lock), daemon=True).start()


if __name__ == '__main__':
    main()
