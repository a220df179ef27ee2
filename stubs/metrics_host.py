"""Stand-in for Sharable's usage-metrics host (UsageMetricsRecorderConstants.HOST_ADDRESS, setting
sharable.metrics.host). It keeps each record it receives (the request path and query, one a line,
appended to a file) and answers "HTTP/1.1 200 OK", the status line TransferUsageMetricsRecorderTask
waits for.

    python3 stubs/metrics_host.py [port] [file]      (defaults: 8090, metrics-records.txt)
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
RECORDS = sys.argv[2] if len(sys.argv) > 2 else "metrics-records.txt"


class MetricsHost(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        with open(RECORDS, "a") as records:
            records.write(self.path + "\n")
        self.send_response(200)
        self.send_header("Content-Length", "0")
        self.end_headers()


HTTPServer(("127.0.0.1", PORT), MetricsHost).serve_forever()
