#!/usr/bin/env python3
"""Writes the game's data into src/main/resources: the placeholder art (one plain colour per
image) and its bbox.bin, silent MIDI files, stages, styles, combos, clothes, the demo's two level
files and the dictionaries. The texts are in texts.py. Run from the project root:
python3 tools/gen_data.py"""
import os
import struct
import zlib

from texts import TEXTS

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')


def short(v):
    return struct.pack('>h', v)


def byte(v):
    return struct.pack('>b', v)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------- art
def png(w, h, rgb):
    row = b'\0' + bytes(rgb) * w
    raw = zlib.compress(row * h, 9)

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', raw) + chunk(b'IEND', b''))


def sizes():
    s = {11: (16, 10), 14: (16, 10), 12: (10, 16), 13: (10, 16), 15: (240, 320),
         23: (220, 16), 25: (220, 16), 28: (220, 16), 26: (20, 14), 27: (20, 14),
         34: (200, 40), 44: (60, 150), 58: (150, 30), 59: (150, 30), 60: (150, 30), 61: (150, 30),
         62: (30, 20), 63: (30, 20), 117: (70, 30), 140: (60, 20), 191: (20, 20), 192: (200, 120),
         193: (220, 20), 194: (220, 40), 198: (60, 110), 199: (60, 55), 225: (16, 16),
         240: (60, 40), 245: (210, 40), 246: (210, 40), 247: (120, 22), 248: (120, 22),
         300: (50, 40), 304: (240, 40)}
    for i in range(6):
        s[73 + i] = (70, 50)
    for i in range(3):
        s[301 + i] = (200, 80)
    # characters: a body, then faces, legs and arms of the same width, drawn over it
    for body, faces, legs, arms, nlegs, narms in ((165, 166, 157, 161, 4, 4), (186, 187, 178, 182, 4, 4),
                                                  (335, 336, 328, 331, 3, 4)):
        s[body] = (100, 220)
        for i in range(4):
            s[faces + i] = (100, 60)
        for i in range(nlegs):
            s[legs + i] = (100, 100)
        for i in range(narms):
            s[arms + i] = (100, 140)
    # Clothes are drawn at the model's top left, lower layers first, so each placeholder reaches
    # down to where its piece ends: tops to the waist, bottoms and dresses to the knees, shoes to
    # the feet.
    for c in TOPS:
        s[c[0]] = (60, 110) if c[2] else (60, 55)
    for c in BOTTOMS:
        s[c[0]] = (60, 110)
    for c in SHOES:
        s[c[0]] = (60, 150)
    return s


def colour(i):
    # a light colour, so black text stays readable on it
    return (150 + (i * 37) % 106, 150 + (i * 71) % 106, 150 + (i * 113) % 106)


# ---------------------------------------------------------------- clothes
# (id, layer, backIndex (above 0: a dress), attributes, cancelled styles)
TOPS = [(400, 2, 0, [14, 1, 7], [1]), (401, 2, 0, [4, 2, 8], [2]), (402, 2, 0, [6, 1, 17], [1, 4]),
        (403, 3, 0, [3, 12, 16], [5]), (404, 2, 0, [15, 8, 1, 11], [2, 3]), (405, 2, 0, [17, 14, 13], []),
        (406, 3, 1, [5, 10, 11, 8], [2, 3]), (407, 3, 1, [4, 13, 8, 2], [0, 2])]
BOTTOMS = [(420, 1, 0, [0, 14, 7], []), (421, 1, 0, [2, 8, 4], [2]), (422, 1, 0, [6, 1, 7], [1, 4]),
           (423, 1, 0, [3, 12, 16], [5]), (424, 1, 0, [15, 8, 12], [2]), (425, 1, 0, [10, 11, 5], [3])]
SHOES = [(440, 0, 0, [14, 6, 1], [1]), (441, 0, 0, [8, 4, 13], [2]), (442, 0, 0, [6, 17, 7], [1, 4]),
         (443, 0, 0, [3, 12, 16], [5]), (444, 0, 0, [15, 8, 12], [2])]


def clothes(table):
    d = short(len(table))
    for cid, layer, back, attrs, cancels in table:
        d += short(cid) + byte(layer) + byte(back) + byte(len(attrs)) + b''.join(short(a) for a in attrs)
        d += byte(len(cancels)) + b''.join(short(c) for c in cancels)
    return d


# (style id, [(attribute, weight)], sample items, -1 for none)
STYLES = [(0, [(14, 3), (0, 2), (7, 1)], [400, 420, 440]), (1, [(4, 3), (2, 2), (8, 1)], [401, 421, 441]),
          (2, [(6, 3), (1, 2), (17, 1)], [402, 422, 442]), (3, [(3, 3), (12, 2), (16, 1)], [403, 423, 443]),
          (4, [(15, 3), (8, 2), (1, 1)], [404, 424, 444]), (5, [(5, 3), (10, 2), (11, 1)], [406, -1, 441])]
# (bonus, attributes that the worn pieces must show between them)
COMBOS = [(150, [3, 12]), (200, [4, 13]), (100, [0, 14])]


def level(name, start, max_time, bonus, outfit_stars, stars, board, slots, rack):
    d = utf(name) + byte(3) + byte(start) + byte(max_time) + short(0) + byte(bonus)
    d += utf('L') + utf('K') + short(15)
    d += byte(1) + byte(len(outfit_stars)) + b''.join(short(p) for p in outfit_stars)
    d += byte(1) + byte(len(stars)) + b''.join(short(p) for p in stars)
    d += byte(0) + byte(0) + byte(0)
    d += byte(1) + byte(len(board))
    for style, flag, extra in board:
        d += short(style) + byte(flag) + byte(0) + b''.join(byte(e) for e in extra)
    d += byte(1) + byte(1) + byte(slots) + utf('rack') + byte(len(rack))
    d += b''.join(short(i) + byte(1) for i in rack)
    return d + byte(0) + byte(0)


def midi():
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x83\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


def dictionary(texts):
    # ids from 3: a 4-byte offset per id, counted from the end of that offset, then at each entry
    # the id as a short and the text
    ids = range(3, max(texts) + 1)
    entries = b''
    offsets = []
    for i in ids:
        offsets.append(len(entries))
        entries += short(i) + utf(texts[i])
    table = b''
    for k, off in enumerate(offsets):
        table += struct.pack('>i', 4 * len(offsets) - 4 * (k + 1) + off)
    data = table + entries
    return struct.pack('>i', len(data)) + data


def main():
    s = sizes()
    for i, (w, h) in s.items():
        write('img/%d.png' % i, png(w, h, colour(i)))
    count = max(s) + 1
    write('bbox.bin', short(count) + b''.join(short(s.get(i, (0, 0))[0]) + short(s.get(i, (0, 0))[1])
                                              for i in range(count)))
    for name in ('theme', 'ingame', 'win_fx', 'lose_fx', 'menu_sfx', 'place_item_sfx'):
        write(name + '.mid', midi())
    stages = byte(6)
    for st in range(6):
        stages += byte(5) + b''.join(utf('level_%d_%d' % (st, lv)) for lv in range(5))
    write('stages.bin', stages)
    st = short(len(STYLES))
    for sid, attrs, samples in STYLES:
        st += short(sid) + byte(len(attrs)) + b''.join(short(a) + byte(w) for a, w in attrs)
        st += byte(len(samples)) + b''.join(short(x) for x in samples)
    write('styles.bin', st)
    write('combo.bin', byte(len(COMBOS)) + b''.join(short(b) + byte(len(a)) + b''.join(short(x) for x in a)
                                                    for b, a in COMBOS))
    write('ClothingItems_Female_Shirts.bin', clothes(TOPS))
    write('ClothingItems_Female_Pants.bin', clothes(BOTTOMS))
    write('ClothingItems_Female_Shoes.bin', clothes(SHOES))
    # board entries: (style, flags, extra bytes); 0x4 shows the style first, 0x10 adds climax seconds
    write('level_0_0.bin', level('level_0_0', 25, 90, 8, [20, 40, 60], [40, 100, 160, 250, 350],
                                 [(0, 4, []), (2, 4, []), (3, 4, []), (0, 0, []), (2, 0x10, [20]), (3, 0, [])],
                                 10, [400, 402, 403, 405, 406, 420, 422, 423, 440, 442, 443]))
    write('level_0_1.bin', level('level_0_1', 22, 80, 8, [20, 40, 60], [50, 120, 200, 300, 400],
                                 [(1, 4, []), (0, 0, []), (4, 4, []), (5, 0x14, [15]), (1, 0, []), (4, 0, []), (5, 0, [])],
                                 10, [400, 401, 404, 406, 407, 420, 421, 424, 425, 440, 441, 444]))
    for lang, texts in TEXTS.items():
        write('language.' + lang, dictionary(texts))


if __name__ == '__main__':
    main()
