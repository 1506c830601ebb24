#!/usr/bin/env python3
"""Stand-in for the serial printer: a pseudo-terminal in raw mode that answers like the printer.

Prints its name under /dev (e.g. pts/3) first, then "< " and the hex of each chunk received.
A line "paper out" or "paper in" on standard input changes the paper. Ending it unplugs the printer.
"""
import os, random, re, select, tty

SERIAL = bytes(random.randint(1, 255) for _ in range(8))
# The serial-number query, the status query, the cuts and a label's PRINT line.
COMMANDS = re.compile(rb"\x1dID|\x1b@\x10\x04\x01|\x1b[im]|\x1dV.|PRINT[^\r\n]*\r\n", re.S)

master, slave = os.openpty()
tty.setraw(master)
tty.setraw(slave)
print(os.ttyname(slave)[len("/dev/"):], flush=True)

# Standard input comes first, so that a paper change made before a query is seen by that query.
paper, tail, inputs = True, b"", [0, master]
while True:
    for source in select.select(inputs, [], [])[0]:
        if source == 0:
            lines = os.read(0, 4096)
            if not lines:
                inputs.remove(0)
            for line in lines.decode().splitlines():
                if line.strip() in ("paper out", "paper in"):
                    paper = line.strip() == "paper in"
            continue
        chunk = os.read(master, 4096)
        print("<", chunk.hex(" ").upper(), flush=True)
        data = tail + chunk
        for match in COMMANDS.finditer(data):
            if match.end() <= len(tail):
                continue
            command = match.group()
            if command == b"\x1dID":
                os.write(master, b"\x5f" + SERIAL + b"\x00")
            elif command.startswith(b"\x1b@"):
                os.write(master, b"\xfe\x23\x12" if paper else b"\xef\x23\x1a")
            else:
                os.write(master, b"\xfc\x4f\x4b" if paper else b"\xfc\x6e\x6f")
        tail = data[-16:]
