#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources/<archive id> (see the archive ids in the
build notes): 1 texts, 3 screens, 86/87 map sheet, 100+i/130+i actor sheets, 120/150 lights,
300+n sounds. Level files come from tools/levels.py, which gets this module as its helpers:
W, B, save, Sheet, png, SHEETS (the built sheets, to check group/animation indexes)."""
import colorsys, os, struct, sys, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, 'src', 'main', 'resources')


def W(v):
    """Signed big-endian 16-bit word (ByteStream.readWord)."""
    return struct.pack('>h', v)


def U(v):
    """Unsigned 16-bit word (counts read with & 0xFFFF)."""
    return struct.pack('>H', v)


def B(v):
    """One byte; negative values are stored as their signed-byte form."""
    return struct.pack('>B', v & 255)


def save(archive, data):
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, str(archive)), 'wb') as f:
        f.write(data.encode('utf-8') if isinstance(data, str) else data)


def png(w, h, pixel):
    """RGBA PNG; pixel(x, y) returns (r, g, b, a)."""
    raw = b''.join(b'\0' + bytes(c for x in range(w) for c in pixel(x, y)) for y in range(h))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def hsv(h, s=0.7, v=0.9):
    return tuple(int(c * 255) for c in colorsys.hsv_to_rgb(h % 1.0, s, v))


GREY = (110, 110, 110)


class Sheet:
    """A TileLayer sheet. Tile 0 is a transparent 1x1 pixel: elements on tile 0 are attachment
    points (collectVisiblePoints). Groups and animations are set by index; missing ones below
    the highest index are filled with a small grey cell / a one-point animation of group 0."""

    def __init__(self):
        self.tiles = [(1, 1, None)]
        self.groups = {}
        self.anims = {}

    def tile(self, w, h, rgb):
        key = (w, h, rgb)
        if key not in self.tiles:
            self.tiles.append(key)
        return self.tiles.index(key)

    def rect(self, w, h, rgb, dx=None, dy=None, attr=0):
        """Element of a w x h rectangle, centred on the draw point unless dx/dy are given."""
        return (-(w // 2) if dx is None else dx, -(h // 2) if dy is None else dy,
                self.tile(w, h, rgb), attr)

    def frame(self, w, h, rgb, t=1, dx=None, dy=None):
        """Hollow w x h frame of bar thickness t (four elements)."""
        x = -(w // 2) if dx is None else dx
        y = -(h // 2) if dy is None else dy
        return [self.rect(w, t, rgb, x, y), self.rect(w, t, rgb, x, y + h - t),
                self.rect(t, h - 2 * t, rgb, x, y + t), self.rect(t, h - 2 * t, rgb, x + w - t, y + t)]

    def g(self, i, *elems):
        self.groups[i] = [e for el in elems for e in (el if isinstance(el, list) else [el])]

    def a(self, i, *points):
        """points: (group, weight) or (x, y, group, weight, flags)."""
        self.anims[i] = [p if len(p) == 5 else (0, 0, p[0], p[1], 0) for p in points]

    def finish(self, ngroups=0, nanims=1):
        self.ngroups = max([ngroups] + [k + 1 for k in self.groups])
        self.nanims = max([nanims] + [k + 1 for k in self.anims])
        for k in range(self.ngroups):
            if k not in self.groups:
                self.g(k, self.rect(6, 6, GREY))
        for k in range(self.nanims):
            if k not in self.anims:
                self.a(k, (0, 8))
        # shelf-pack the tiles (tile 0 keeps the corner pixel)
        width = max([256] + [t[0] for t in self.tiles])
        self.pos, x, y, row = [(0, 0)], 1, 0, 1
        for w, h, _ in self.tiles[1:]:
            if x + w > width:
                x, y, row = 0, y + row, 0
            self.pos.append((x, y))
            x, row = x + w, max(row, h)
        self.size = (width, y + row)
        return self

    def data(self, pixel_sheet=False):
        """TileLayer.load stream; pixel_sheet (flags 16) leaves out srcX/srcY."""
        t = self.tiles
        out = [B(0), U(len(t))]
        if not pixel_sheet:
            out += [W(p[0]) for p in self.pos] + [W(p[1]) for p in self.pos]
        out += [U(x[0]) for x in t] + [U(x[1]) for x in t] + [U(self.ngroups)]
        elems = [self.groups[k] for k in range(self.ngroups)]
        out += [B(len(e)) for e in elems]
        flat = [e for el in elems for e in el]
        out += [U(len(flat))] + [W(e[0]) for e in flat] + [W(e[1]) for e in flat]
        out += [B(e[2]) for e in flat] + [B(e[3]) for e in flat] + [U(self.nanims)]
        anims = [self.anims[k] for k in range(self.nanims)]
        out += [B(len(p)) for p in anims]
        pts = [p for an in anims for p in an]
        out += [U(len(pts))]
        for f in range(5):
            out += [B(p[f]) for p in pts]
        return b''.join(out)

    def image(self, border=True):
        w, h = self.size
        pix = [[(0, 0, 0, 0)] * w for _ in range(h)]
        for (tw, th, rgb), (x0, y0) in zip(self.tiles[1:], self.pos[1:]):
            dark = tuple(c * 3 // 5 for c in rgb)
            for y in range(th):
                for x in range(tw):
                    edge = border and tw >= 6 and th >= 6 and (x in (0, tw - 1) or y in (0, th - 1))
                    pix[y0 + y][x0 + x] = (dark if edge else rgb) + (255,)
        return png(w, h, lambda x, y: pix[y][x])


SHEETS = {}


def actor(i, sheet, ngroups=0, nanims=1):
    SHEETS[i] = sheet.finish(ngroups, nanims)
    save(100 + i, sheet.data())
    save(130 + i, sheet.image())


# ---------------------------------------------------------------- texts (archive 1)
TEXTS = {
    # soft keys, list rows, titles of the screens
    0: 'Select', 1: 'Exit', 2: 'Yes', 3: 'No', 4: 'Continue', 5: 'Retry', 6: 'Quit',
    7: 'Play', 8: 'OK', 9: 'Manual', 10: 'Auto', 11: 'Main menu', 12: 'Enable sound?',
    13: 'Controls', 14: 'About', 15: 'Help', 16: 'Options', 17: 'Upgrades', 18: 'Select level',
    19: 'Results', 20: 'Game menu', 21: 'Objectives', 22: 'Level failed',
    23: 'Sector A', 24: 'Sector B', 25: 'Sector C',                      # score boards 0-3/4-7/8-11
    26: 'Stage 1', 27: 'Stage 2', 28: 'Stage 3', 29: 'Stage 4',          # board subtitle accum % 4
    30: 'Back', 31: 'Fire mode', 32: 'New high score!', 33: 'Language', 34: 'Enter your name',
    35: 'High scores', 36: 'Intro', 37: 'Sound', 38: 'Music', 39: 'Auto fire',
    40: 'Reset progress', 41: 'Quit the game?', 42: 'Change the fire mode?',
    43: 'Erase all progress?', 44: 'Next level', 45: 'Start the next level?',
    46: 'Credits:', 47: 'Cost:', 48: 'Fire: buy the selected tier',
    49: 'Arrow keys or 2 4 6 8: steer|Steer up: scroll faster|Steer down: scroll slower|'
        '5 or fire: fire (manual fire mode), choose|Left soft key: select|'
        'Right soft key: back, pause',
    50: 'A vertically scrolling shooter for phones.||Twelve levels in three sectors, '
        'upgrades and high score tables.||Placeholder graphics and sounds.',
    51: 'Your ship was destroyed.', 52: 'Next jump:',
    53: 'Cannon', 54: 'Hull', 55: 'Lock-on', 56: 'Thrusters',            # shop slots 0-3
    # tier names, stageTitles[slot * 3 + tier]
    57: 'Twin cannon|Two parallel shots', 58: 'Triple cannon|Three shots side by side',
    59: 'Spread cannon|A wide fan of shots', 60: 'Light plating|More hull points',
    61: 'Heavy plating|Even more hull points', 62: 'Self repair|The hull mends itself slowly',
    63: 'Lock-on beam|Locks on to nearby enemies', 64: 'Long lock|Locks on from farther away',
    65: 'Chain lock|The beam jumps on to a second enemy', 66: 'Thrusters I|Faster steering',
    67: 'Thrusters II|Even faster steering', 68: 'Afterburner|Top steering speed',
    # the three objectives of every level (flagBytes bits 0, 1, 2)
    69: 'Reach the end of the level', 70: 'Destroy most of the enemies', 71: 'Take no hits',
    72: 'Score', 73: 'Score',                                           # tally row / "73:  score"
    # level names, level L = 74 + L
    74: 'Training Run', 75: 'Debris Field', 76: 'Orbital Yard', 77: 'Moon Base',
    78: 'Asteroid Belt', 79: 'Ice Rings', 80: 'Mining Colony', 81: 'Red Storm',
    82: 'Nebula', 83: 'Dark Fleet', 84: 'Fortress', 85: 'Core',
    # level messages (kind 30)
    86: 'Enemy squadron ahead. Destroy a whole squadron for a reward.',
    87: 'Warning: large enemy approaching!', 88: 'Ground defences ahead. Take out the turrets.',
    89: 'Watch out for falling debris.', 90: 'A gate blocks the way: shoot both posts.',
    91: 'Incoming boss! Aim for its weak points.', 92: 'The boss is retreating. Finish it off!',
    93: 'Fly close to an enemy and your beam locks on to it.',
    94: 'Pick up the glowing pods: they power up your ship for a while.',
    95: 'Hold on, pilot. Almost through.', 96: 'Sector clear. Well flown!',
    97: 'ON', 98: 'OFF', 99: 'Press fire (5) to choose', 100: 'Total',
    104: 'English',                                                     # language row 0 (104 + j)
    112: 'Objectives:',       # kind-50 box that draws textBuffer (the level's objective lines)
    113: 'GO!',                                                         # end of the intro
    114: 'Chain',                                                       # kill-streak label
    # help pages of screen 4: 115 + menuIndex * 2 + menuColumn, topic titles 125 + menuIndex
    115: 'Arrow keys or 2 4 6 8 steer the ship. Steering up scrolls faster, steering down '
         'slower.',
    116: 'Auto fire: your cannon fires by itself. Manual fire: hold 5 to fire, and every '
         'score counts double.',
    117: 'Enemies fly in squadrons. Destroy a whole squadron in a row to build a chain.',
    118: 'Turrets, gates and hatches take many hits. A boss shows its hull on the left.',
    119: 'Glowing pods power up your ship for a while: shield, wider shots, escorts and more.',
    120: 'Repair pods mend the hull. Score pods add points.',
    121: 'Fly close to an enemy and your lock-on beam grabs it by itself.',
    122: 'A grabbed enemy can be flung into others.',
    123: 'Every enemy scores. Clearing a level adds a bonus, less for every hit you took.',
    124: 'Each level has three objectives. Clearing levels earns credits for upgrades.',
    125: 'Controls', 126: 'Enemies', 127: 'Power-ups', 128: 'Lock-on', 129: 'Scoring',
    # tutorial hints; 308-310 replace 143/173/182 in manual fire mode
    143: 'Your cannon fires by itself. Just steer: arrow keys or 2 4 6 8.',
    173: 'Ground turrets take many hits. Stay in line with them while you dodge.',
    182: 'Well done! Auto fire is on: you can change it in Options.',
    188: 'Its armour is cracking! Keep it up!',                         # boss hit while attacking
    196: 'Levels', 240: '100 squadrons in a row! Ace pilot!', 241: 'Menu',
    242: 'Choose how your cannon fires.|Auto: it fires by itself.|Manual: hold 5 to fire, '
         'and every score counts double.|You can change this later in Options.',
    247: ' ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789',                        # name charset
    276: 'of 3 objectives met', 279: 'Bonus', 281: 'Manual fire multiplier',
    302: 'Top pilots', 303: 'LEVEL', 304: 'COMPLETE',
    308: 'Hold 5 to fire your cannon. Steer with the arrow keys or 2 4 6 8.',
    309: 'Ground turrets take many hits. Keep 5 held down while you dodge.',
    310: 'Well done! Manual fire doubles your score: you can change it in Options.',
    311: 'THE STORY SO FAR||The home fleet is gone.|One ship is left to fly|through twelve sectors|'
         'and break the enemy line.||Good luck, pilot.',                 # intro roll (state 17)
    350: 'Item stored!|Press 0, * or # to use it.',                       # level 0 item hint
}

# ---------------------------------------------------------------- screens (archive 3)
# Alignment code b1 of kind 46: 0 = (x, y) is the top-left, 1 = x is the centre, y the top.
def el(x, y, typ=0, align=0, draw=0, sheet=0, cell=0, seq=0, text=-1):
    return B(46) + W(x) + W(y) + B(typ) + B(align) + B(draw) + B(sheet) + B(cell) + B(seq) + W(text)


def label(x, y, text, align=0, typ=0):
    return el(x, y, typ, align, 4, text=text)


def title(text):
    return label(120, 8, text, 1, 29)


def lst(x, y, rows, group=0, hidden=0, align=2, width=160, height=18, window=None,
        slide=0, speed=0):
    """Kind 47; rows: text ids or (text id, flags)."""
    rows = [r if isinstance(r, tuple) else (r, 0) for r in rows]
    window = len(rows) * height if window is None else window
    out = B(47) + W(x) + W(y) + B(len(rows)) + B(hidden) + W(slide) + W(height) + W(speed)
    out += W(width) + W(window) + B(align) + B(group) + B(0)
    return out + b''.join(B(48) + W(t) + B(f) for t, f in rows)


def outline(x, y, w, h):
    return B(49) + W(x) + W(y) + W(w) + W(h)


def box(x, y, text, height, width=190, marks=0, palette=-1, own=0, page=0):
    """Kind 50; width goes to the unused s2 (the wrap width for the engine's line table)."""
    return (B(50) + W(x) + W(y) + B(marks) + W(text) + W(width) + W(height) + B(palette)
            + B(own) + B(page))


def panel(x, y, w, h, page=0, text=-1, talign=2):
    return B(51) + W(x) + W(y) + B(0) + B(page) + W(text) + B(talign) + W(w) + W(h)


def screen(right, left, *children):
    """Kind-45 root: s0 = right soft key, s1 = left soft key (-1 none)."""
    return B(45) + B(len(children)) + B(0) + W(right) + W(left) + b''.join(children)


def confirm(page, question, y=105):
    return [panel(30, y, 180, 80, page, question),
            lst(30, y + 30, [2, 3], group=page, hidden=1, width=180, height=20)]


SCREENS = [
    # 0 main menu: rows 0 play, 1 continue, 2 upgrades, 3 high scores, 4 help, 5 intro,
    # 6 options, 7 controls, 8 about; right soft key opens the quit confirm (group 1)
    screen(1, 0, title(11), outline(40, 110, 160, 80),
           lst(150, 196, [7, 4, 17, 35, 15, 36, 16, 13, 14], align=0, width=85, height=16,
               window=96, slide=1, speed=128),
           *confirm(1, 41)),
    # 1 sound prompt (fire key only)
    screen(-1, -1, label(120, 100, 12, 1, 29), lst(60, 140, [2, 3], width=120, height=20),
           label(120, 200, 99, 1)),
    # 2 controls page, 3 about page
    screen(30, -1, title(13), panel(10, 36, 220, 250), box(30, 48, 49, 226, 185)),
    screen(30, -1, title(14), panel(10, 36, 220, 250), box(30, 48, 50, 226, 185)),
    # 4 help browser: the engine draws page 115 + menuIndex * 2 + menuColumn inside the panel
    screen(30, -1, title(15), panel(10, 36, 220, 250)),
    # 5 options: 0 sound, 1 music, 2 fire mode (confirm group 1), 3 language, 4 reset (group 2)
    screen(30, 0, title(16), panel(10, 40, 220, 120),
           lst(30, 55, [37, 38, 39, 33, 40], align=0, width=180, height=20),
           *(confirm(1, 42, 175) + confirm(2, 43, 175))),
    # 6 upgrade shop: rows are the slots; s0/s1 are set by whoever shows it
    screen(30, -1, title(17), label(20, 34, 46), el(95, 34, 2),
           lst(30, 64, [53, 54, 55, 56], align=0, width=110, height=20),
           el(185, 95, 3, 0, 1, 17, 0, 2), panel(10, 150, 220, 130),
           el(24, 164, 4), label(130, 166, 47), el(185, 166, 5),
           el(20, 200, 6), label(20, 258, 48)),
    # 7 level select: strip of 60x80 cards, level name, objectives of the level under the cursor
    # (the kind-50 boxes of 7 and 10 draw textBuffer, which every kind-46 paint resets: first)
    screen(30, 7, box(34, 158, 112, 96, 185, marks=1), title(18), el(120, 32, 30),
           el(90, 60, 15), el(34, 262, 17)),
    # 8 score tally
    screen(-1, 4, title(19), el(120, 32, 30), panel(10, 70, 220, 150),
           el(20, 80, 9), el(20, 105, 11), el(20, 130, 23), label(120, 175, 100, 1),
           el(120, 195, 8)),
    # 9 game menu: 0 next level (confirm group 1), 1 options, 2 help, 3 controls, 4 main menu
    screen(30, 0, title(20), lst(40, 60, [44, 16, 15, 13, 11], width=160, height=22),
           *confirm(1, 45, 185)),
    # 10 objectives review
    screen(-1, 4, box(34, 64, 112, 110, 185, marks=1), title(21), el(120, 32, 30),
           el(34, 186, 17), el(60, 220, 18, 0, 2, 17, 52), el(105, 220, 19, 0, 2, 17, 52),
           el(150, 220, 20, 0, 2, 17, 52)),
    # 11 level failed
    screen(6, 5, title(22), label(120, 120, 51, 1), el(60, 160, 12)),
    # 12 first-run question: left soft key manual fire, right soft key auto fire
    screen(10, 9, title(31), panel(10, 40, 220, 250), box(30, 56, 242, 230, 180)),
    # 13 name entry (root cursor), saves with fire / left soft key
    screen(-1, 8, title(32), el(60, 70, 12), label(120, 110, 34, 1), el(22, 150, 21)),
    # 14 high-score tables (root cursor 0..12)
    screen(30, -1, el(120, 6, 16), outline(15, 26, 210, 270), el(120, 32, 22)),
    # 15 language
    screen(30, 0, title(33), lst(60, 80, [104], width=120, height=20)),
    # 16 level complete
    screen(-1, 4, el(120, 5, 25), el(120, 60, 30), el(30, 120, 26), el(30, 165, 27),
           el(30, 210, 28), label(30, 245, 52), el(150, 245, 1)),
]


# ---------------------------------------------------------------- actor sheets
def ship(s, rgb, wing=24, shift=0):
    """Player-style ship pointing up: body, wings, cockpit."""
    return [s.rect(8, 26, rgb, -4, -13), s.rect(wing, 8, rgb, -(wing // 2) + shift, 2),
            s.rect(4, 6, (200, 240, 255), -2, -10)]


def player(s):
    blue = (70, 130, 230)
    s.g(0, ship(s, blue))
    for k, w in enumerate((20, 16, 13, 10)):            # lean left 1-4, right 5-8
        s.g(1 + k, ship(s, blue, w, -(k + 1)))
        s.g(5 + k, ship(s, blue, w, k + 1))
    s.g(9, ship(s, blue), s.rect(4, 10, (255, 200, 60), -2, 13))    # boosted
    s.g(10, ship(s, blue), s.rect(4, 5, (255, 140, 40), -2, 13))    # flame flicker
    s.g(15, s.frame(40, 40, (90, 230, 255)))                        # shield
    small = (120, 200, 120)
    s.g(38, s.rect(4, 12, small), s.rect(12, 4, small))              # escorts
    s.g(39, s.rect(4, 12, small), s.rect(10, 4, small, -6, -2))
    s.g(40, s.rect(4, 12, small), s.rect(10, 4, small, -4, -2))
    s.a(0, (0, 4), (10, 4))
    for k in range(4):
        s.a(6 + k, (1 + k, 8))
        s.a(10 + k, (5 + k, 8))
    s.a(16, (4, 8)), s.a(17, (8, 8)), s.a(18, (9, 3), (0, 3))
    return s


def explosions(s):
    for k, (d, h) in enumerate(((8, .16), (14, .12), (20, .08), (26, .05), (30, .02))):
        s.g(k, s.rect(d, d, hsv(h, .9, 1)))
    for k, d in enumerate((26, 18, 10)):
        s.g(5 + k, s.rect(d, d, (120 - 30 * k,) * 3))
    for k, d in enumerate((4, 6, 4, 3)):
        s.g(8 + k, s.rect(d, d, (150, 120, 90)))
    s.g(12, s.rect(6, 6, (255, 255, 200)))
    s.g(13, s.rect(3, 3, (255, 255, 200)))
    s.a(0, *[(k, 3) for k in range(8)])
    s.a(1, *[(k, 3) for k in (1, 2, 3, 4, 5, 6)])
    s.a(2, *[(8 + k, 3) for k in range(4)])
    s.a(3, (1, 3), (2, 3), (6, 3))
    s.a(4, (12, 3), (13, 3))
    for k in (5, 6, 7):
        s.a(k, (k - 5, 4), (k - 4, 4))
    return s


GENERIC = {  # kind -> the sizes of groups 0-7 (8-15: same sizes, another colour)
    'enemy': [(16, 16), (20, 20), (24, 24), (28, 24), (32, 32), (40, 32), (48, 40), (64, 48)],
    'pickup': [(16, 16)] * 6 + [(20, 20), (24, 24)],
    'decor': [(24, 24), (32, 32), (40, 40), (48, 48), (20, 40), (40, 20), (64, 64), (80, 40)],
}


def generic(s, hue, kind):
    """Groups 0-15 (enemies carry an exhaust point at the rear, i.e. the top), animations
    0-7: animation k blinks between groups k and k + 8."""
    for k, (w, h) in enumerate(GENERIC[kind]):
        for alt in (0, 1):
            rgb = hsv(hue + 0.07 * k, 0.75 - 0.35 * alt, 0.9)
            elems = [s.rect(w, h, rgb)]
            if kind == 'enemy':
                elems += [s.rect(w // 2, h // 4, hsv(hue + 0.5, 0.6, 0.8), -(w // 4), h // 4),
                          (0, -(h // 2) + 1, 0, 0)]
            s.g(k + 8 * alt, elems)
        s.a(k, (k, 6), (k + 8, 6))
    return s


def hud(s):
    """Sheet 4: shots 0-14, effects, HUD gauge, menu markers, beams."""
    for k in range(15):
        w, h = [(3, 8), (4, 10), (5, 5), (6, 6), (3, 12), (8, 8), (4, 4), (10, 4)][k % 8]
        s.g(k, s.rect(w, h, hsv(0.13 * k, 0.6, 1)))
    for k, d in enumerate((6, 10, 14, 18)):                          # puffs 16-19
        s.g(16 + k, s.rect(d, d, hsv(0.1 - 0.03 * k, 0.8, 1 - 0.15 * k)))
    for k in range(4):                                               # sparkles 20-23
        s.g(20 + k, s.rect(2 + k, 2 + k, (255, 255, 160 + 30 * k)))
    s.g(24, s.frame(14, 14, (120, 255, 120))), s.g(25, s.frame(10, 10, (200, 255, 200)))
    s.g(26, s.frame(28, 28, (255, 255, 255))), s.g(27, s.frame(24, 24, (160, 200, 255)))
    s.g(28, s.rect(8, 8, (255, 220, 0))), s.g(29, s.rect(6, 6, (255, 160, 0)))
    s.g(30, s.rect(16, 10, (60, 120, 220), 0, 0))                    # gauge heads
    s.g(31, s.rect(16, 10, (220, 60, 60), 0, 0))
    s.g(103, s.rect(16, 10, (200, 80, 200), 0, 0))
    s.g(71, s.rect(8, 8, (150, 200, 255), 0, 0)), s.g(72, s.rect(8, 8, (255, 150, 150), 0, 0))
    for g, rgb in ((70, (80, 220, 80)), (35, (230, 60, 40)), (69, (60, 60, 60)),
                   (76, (200, 120, 240)), (75, (240, 80, 80)), (77, (60, 60, 60))):
        s.g(g, s.rect(8, 4, rgb, 0, 0))
    for k in range(5):                                               # sparks 36-40
        s.g(36 + k, s.rect(2 + k % 3, 2 + k % 3, (255, 255, 120 + 30 * k)))
    for k in range(3):                                               # beam turret 41-43
        s.g(41 + k, s.rect(16, 16, hsv(0.55, 0.5, 0.6 + 0.15 * k)), s.rect(4, 6, (255, 80, 80), -2, 6))
    s.g(44, s.rect(4, 12, (255, 80, 255), -2, 0)), s.g(45, s.rect(4, 12, (255, 180, 255), -2, 0))
    s.g(46, s.rect(6, 12, (80, 255, 255), -3, 0)), s.g(47, s.rect(6, 12, (200, 255, 255), -3, 0))
    flames = [(48, (4, 6), (255, 140, 0)), (49, (4, 9), (255, 220, 0)), (50, (4, 4), (255, 90, 0)),
              (51, (4, 7), (100, 160, 255)), (52, (4, 10), (180, 220, 255)),
              (53, (6, 8), (255, 255, 200)), (54, (6, 11), (255, 255, 120))]
    for g, (w, h), rgb in flames:                                    # exhausts point downwards
        s.g(g, s.rect(w, h, rgb, -(w // 2), -h))
    for k in range(3):                                               # power-7 dots 55-57
        s.g(55 + k, s.rect(4, 4, (255, 255, 0), -10 + 8 * k, 0))
    for k in range(4):                                               # title scanner 58-61
        s.g(58 + k, s.rect(4, 20, (100 + 50 * k, 200, 255), -2, -10))
    s.g(62, s.rect(240, 4, (255, 220, 120), 0, 318),                 # rising front 62-63
        *[s.rect(240, 40, (200, 80, 30), 0, 322 + 40 * k) for k in range(4)])
    s.g(63, s.rect(240, 4, (255, 255, 160), 0, 318),
        *[s.rect(240, 40, (220, 100, 40), 0, 322 + 40 * k) for k in range(4)])
    s.g(67, s.rect(256, 10, (120, 255, 255), 0, 0))                  # gate energy strip
    s.g(87, s.rect(16, 16, (230, 60, 60))), s.g(88, s.rect(16, 16, (255, 170, 60)))
    s.g(93, s.frame(11, 11, (255, 255, 0)), s.rect(3, 3, (255, 255, 0)))   # menu marker
    corner = (162, 189, 201)
    s.g(95, s.rect(30, 1, corner, -30, -1), s.rect(1, 6, corner, -30, -1))  # list bracket
    for k, g in enumerate((94, 96, 97, 98, 99, 100)):                # kind-18 beam segments
        s.g(g, s.rect(6, 16, hsv(0.0 if k < 3 else 0.6, 0.4 + 0.2 * (k % 3), 1), -3, 0))
    s.g(110, s.rect(10, 10, (80, 230, 80), -14, 2))                  # objective done
    s.g(111, s.rect(10, 10, (230, 70, 70), -14, 2))                  # objective not done
    s.g(118, s.rect(10, 24, (90, 240, 255), -5, 0)), s.g(119, s.rect(10, 24, (220, 255, 255), -5, 0))
    s.g(158, s.rect(20, 20, (170, 90, 220), 0, 0))                   # boss icon
    s.a(3, (16, 3), (17, 3), (18, 3), (19, 3))
    s.a(4, (18, 4), (19, 4))
    s.a(5, (24, 3), (25, 3))
    s.a(6, (26, 3), (27, 3))
    s.a(11, (28, 4), (29, 4))
    s.a(12, (20, 2), (21, 2), (22, 2), (23, 2))
    s.a(13, (87, 5), (88, 5))
    s.a(15, (62, 4), (63, 4))
    s.a(16, (94, 1), (96, 1), (97, 1))
    s.a(17, (98, 1), (99, 1), (100, 1))
    s.a(19, (41, 3), (42, 3), (43, 3))
    s.a(20, (41, 8))
    s.a(21, (44, 2), (45, 2))
    s.a(22, (46, 2), (47, 2))
    s.a(26, (48, 2), (49, 2), (50, 2))
    s.a(27, (51, 2), (52, 2))
    s.a(28, (53, 2), (54, 2))
    s.a(33, (55, 3), (56, 3), (57, 3))
    s.a(37, *[(58 + k, 1) for k in range(4)])
    return s


def ground(s):
    """Sheet 8: turrets 0-7 (anims 0, 1, 3-5), gate posts 8-11 (anim 2), hatch 12-15
    (anims 6, 12), sweeper 16-19 (anims 10 dying, 11), wrecks 20-26 and 27, 79, 89, 109."""
    for k in range(8):
        rgb = hsv(0.08 + 0.02 * k, 0.5, 0.7 + 0.04 * k)
        s.g(k, s.rect(24, 24, rgb), s.rect(6, 12, (90, 90, 90), -3, 4 + (k % 2) * 2))
    for k in range(4):
        s.g(8 + k, s.rect(12, 24, hsv(0.55, 0.4, 0.7 + 0.1 * k)))
        s.g(12 + k, s.rect(32, 32, hsv(0.3, 0.4, 0.5 + 0.1 * k)), s.rect(16, 16 - 4 * k, (30, 30, 30)))
        s.g(16 + k, s.rect(24, 24, hsv(0.75, 0.5, 0.6 + 0.1 * k)))
    for k in range(7):
        s.g(20 + k, s.rect(24, 24, (70 + 8 * k, 60, 50)))
    s.g(27, s.rect(12, 12, (70, 70, 80)))
    s.g(79, s.rect(32, 32, (50, 60, 50)))
    s.g(89, s.rect(20, 20, (90, 60, 110)))
    s.g(109, s.rect(24, 12, (60, 50, 70)))
    s.a(0, (0, 6), (1, 6)), s.a(1, (2, 6), (3, 6)), s.a(2, (8, 5), (9, 5), (10, 5), (11, 5))
    s.a(3, (4, 6), (5, 6)), s.a(4, (6, 6), (7, 6)), s.a(5, (0, 3), (2, 3), (4, 3), (6, 3))
    s.a(6, (12, 6), (13, 6), (14, 6), (15, 6))
    s.a(10, (18, 4), (19, 4), (109, 4)), s.a(11, (16, 5), (17, 5)), s.a(12, (14, 6), (15, 6))
    return s


def boss(s, w, h, rgb):
    """Group 0 body with two exhaust points at the rear (top), group 1 lit variant."""
    for k in (0, 1):
        s.g(k, s.rect(w, h, rgb if k == 0 else tuple(min(255, c + 50) for c in rgb)),
            s.rect(w // 3, h // 3, (255, 60 + 120 * k, 60)), s.rect(w + 16, h // 4, rgb, -(w // 2) - 8, 0),
            (-(w // 4), -(h // 2) + 2, 0, 0), (w // 4, -(h // 2) + 2, 0, 0))
    s.a(0, (0, 8), (1, 8))
    return s


def menu(s):
    """Sheet 17: tier icons 5 affordable / 6 owned / 8 too dear, arrow 9, marker 20, badges
    52 closed / 53 open (also the layout-3 message icon), cross 54, check frames 55-59
    (anim 14), upgrade previews: anim 2 + slot * 3 + tier, groups 60-83."""
    s.g(5, s.rect(24, 24, (230, 200, 40), 0, 0)), s.g(6, s.rect(24, 24, (70, 210, 90), 0, 0))
    s.g(8, s.rect(24, 24, (80, 80, 80), 0, 0))
    s.g(9, [s.rect(2, 8 - 2 * k, (230, 230, 255), 2 * k, k) for k in range(4)])
    s.g(20, s.frame(28, 30, (255, 255, 255), 2, 0, 0))
    s.g(52, s.rect(24, 24, (100, 100, 110), 0, 0), s.rect(8, 8, (40, 40, 40), 8, 8))
    s.g(53, s.rect(24, 24, (240, 190, 40), 0, 0), s.rect(8, 8, (255, 250, 200), 8, 8))
    s.g(54, s.rect(16, 16, (220, 60, 60), 0, -22))
    for k in range(5):
        d = 4 + 3 * k
        s.g(55 + k, s.rect(d, d, (80, 230, 80), 8 - d // 2, -14 - d // 2))
    s.a(14, *[(55 + k, 2) for k in range(5)])
    for slot in range(4):
        for tier in range(3):
            n = 2 + slot * 3 + tier
            rgb = hsv(0.15 + 0.2 * slot, 0.7, 1)
            for k in (0, 1):
                body = ship(s, (70, 130, 230))
                marks = [s.rect(3, 6, rgb, -12 + (24 * i) // (tier + 2), -24 - 6 * k)
                         for i in range(1, tier + 2)]
                s.g(60 + 2 * (n - 2) + k, body + marks)
            s.a(n, (60 + 2 * (n - 2), 8), (61 + 2 * (n - 2), 8))
    return s


def lock_marker(s):
    for k, d in enumerate((34, 28, 22, 18)):
        s.g(k, s.frame(d, d, (255, 60 + 40 * k, 60), 2))
    s.a(2, *[(k, 2) for k in range(4)])
    return s


def build_sheets():
    actor(0, player(Sheet()), 41, 19)
    for i, hue, kind in ((1, 0.08, 'decor'), (2, 0.33, 'pickup'), (5, 0.0, 'enemy'),
                         (6, 0.6, 'enemy'), (9, 0.8, 'enemy'), (10, 0.45, 'enemy'),
                         (11, 0.9, 'enemy'), (14, 0.1, 'decor'), (15, 0.5, 'decor')):
        actor(i, generic(Sheet(), hue, kind), 16, 8)
    actor(3, explosions(Sheet()), 14, 8)
    actor(4, hud(Sheet()), 159, 38)
    s = Sheet()                                  # 7: template-32 enemy, wrecks 4-7
    for k in range(4):
        s.g(k, s.rect(28, 28, hsv(0.95, 0.6, 0.7 + 0.1 * k)), (0, -13, 0, 0))
        s.g(4 + k, s.rect(28, 28, (60 + 10 * k, 50, 50)))
    s.a(0, (0, 6), (1, 6)), s.a(1, (0, 8)), s.a(2, (0, 4), (2, 4), (3, 4)), s.a(3, (3, 3), (2, 3))
    actor(7, s, 8, 4)
    actor(8, ground(Sheet()), 110, 12)
    actor(12, boss(Sheet(), 96, 64, (150, 60, 160)), 2, 4)
    actor(13, boss(Sheet(), 80, 48, (90, 110, 140)), 2, 4)
    s = Sheet()                                  # 16: template 191, directional cells 0-4
    for k, w in enumerate((32, 28, 24, 28, 24)):
        s.g(k, s.rect(w, 32, hsv(0.12, 0.7, 0.95 - 0.05 * k)), s.rect(8, 8, (255, 255, 255), -4 + (k > 2) * 4 - (0 < k < 3) * 4, -4))
    s.a(0, (0, 8)), s.a(1, (1, 4), (3, 4)), s.a(2, (0, 4), (2, 4), (4, 4))
    actor(16, s, 5, 3)
    actor(17, menu(Sheet()), 84, 15)
    s = Sheet()                                  # 18: icons of indicator rows, any sprite id
    for k in range(256):
        s.g(k, s.rect(20, 20, hsv(k / 16.0, 0.6, 0.9), 0, 0))
    actor(18, s, 256, 1)
    s = Sheet()                                  # 19: enemy flung by the lock-on beam
    s.g(0, s.rect(20, 20, (200, 120, 60)), s.rect(8, 8, (255, 255, 255), 2, -8))
    s.a(0, *[(0, 0, 0, 3, f) for f in (0, 4, 3, 7)])
    actor(19, s, 1, 2)
    s = Sheet()                                  # 21: intro countdown 3-2-1, then text 113
    for k in range(3):
        s.g(k, [s.rect(10, 40, (255, 220, 80), -25 + 20 * i, -20) for i in range(3 - k)])
    s.g(3)
    s.a(0, (0, 20), (1, 20), (2, 20), (3, 20))
    actor(21, s, 4, 2)
    s = Sheet()                                  # 22: message pictures (layouts 0 and 1)
    for k in range(3):
        s.g(k, s.rect(40, 40, hsv(0.1 + 0.3 * k, 0.5, 0.8), 0, 0))
    s.g(3, s.rect(190, 2, (104, 152, 248), 0, 0), s.rect(2, 6, (104, 152, 248), 0, 0))
    for k in range(4):
        s.g(4 + k, s.rect(240, 60, hsv(0.55 + 0.1 * k, 0.5, 0.5), 0, 0))
    actor(22, s, 8, 1)
    s = Sheet()                                  # 23: stance flashes, boss attack, laser base
    for k, d in enumerate((48, 44, 40, 36)):
        s.g(k, s.frame(d, d, (255, 255, 255 - 60 * k), 2))
    for k in (4, 5):                              # boss 41 body, core lit while attacking
        s.g(k, s.rect(96, 64, (170, 70, 180)), s.rect(32, 21, (255, 255 - 120 * (k - 4), 60)),
            s.rect(112, 16, (170, 70, 180), -56, 0))
    s.g(10, s.rect(16, 12, (90, 240, 255), -8, -6))
    s.a(0, *[(k % 2, 3) for k in range(6)])
    s.a(3, *[(2 + k % 2, 3) for k in range(6)])
    s.a(5, (4, 4), (5, 4), (4, 4), (5, 4))
    actor(23, s, 11, 6)
    actor(24, lock_marker(Sheet()), 4, 3)


def build_lights():
    """Sheet 20 (flags 16): data 120 (no srcX/srcY) and frames 150 (mode 50, 32-bit palette,
    index 0 transparent, index i = light level 17 * i). Groups 0/1/2: round lights of 40/80/120
    px centred on the entry position; group 3: flat 40x40 square from the entry position."""
    s = Sheet()
    sizes = (40, 80, 120)
    for k, d in enumerate(sizes):
        s.g(k, s.rect(d, d, ('light', d)))
    s.g(3, s.rect(40, 40, ('flat', 40), 0, 0))
    s.finish(4, 1)
    SHEETS[20] = s
    save(120, s.data(pixel_sheet=True))
    pal = [0] + [-(1 << 24) | (17 * i) for i in range(1, 16)]
    tiles = []
    for w, h, key in s.tiles:
        if key is None:
            idx = [0]
        elif key[0] == 'flat':
            idx = [15] * (w * h)
        else:
            r = w / 2.0
            idx = []
            for y in range(h):
                for x in range(w):
                    d = ((x + .5 - r) ** 2 + (y + .5 - r) ** 2) ** .5 / r
                    idx.append(max(0, min(15, int(16 * (1 - d)))))
        out, i = [], 0
        while i < len(idx):
            n = 1
            while i + n < len(idx) and idx[i + n] == idx[i] and n < 128:
                n += 1
            out += [0x80 | (n - 1), idx[i]] if n > 1 else [idx[i]]
            i += n
        tiles.append(bytes(out))
    frames = B(50) + B(129) + B(1) + B(len(pal)) + b''.join(struct.pack('>i', c) for c in pal)
    save(150, frames + b''.join(U(len(t)) for t in tiles) + b''.join(tiles))


def build_map():
    """Map sheet 86 / image 87: groups 0-15 are one 40x40 tile each (starfield, metal, rock...)."""
    s = Sheet()
    bases = [(10, 12, 30), (14, 18, 40), (20, 20, 50), (8, 8, 20), (70, 70, 80), (90, 90, 100),
             (60, 50, 40), (80, 65, 50), (30, 60, 40), (40, 80, 50), (30, 40, 80), (50, 60, 110),
             (100, 40, 40), (120, 110, 60), (40, 40, 40), (150, 150, 160)]
    for k, rgb in enumerate(bases):
        s.g(k, s.rect(40, 40, rgb, 0, 0))
    s.finish(16, 1)
    SHEETS[86] = s
    save(86, s.data())
    w, h = s.size
    pix = [[(0, 0, 0, 0)] * w for _ in range(h)]
    for (tw, th, rgb), (x0, y0) in zip(s.tiles[1:], s.pos[1:]):
        seed = sum(rgb)
        for y in range(th):
            for x in range(tw):
                seed = (seed * 1103515245 + 12345) & 0x7FFFFFFF
                c = rgb
                if x == 0 or y == 0:
                    c = tuple(min(255, v + 25) for v in rgb)
                elif seed % 97 == 0:
                    c = tuple(min(255, v + 120) for v in rgb)
                pix[y0 + y][x0 + x] = c + (255,)
    save(87, png(w, h, lambda x, y: pix[y][x]))


def wav():
    """Silent 0.1 s, 8 kHz mono 8-bit."""
    n = 800
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    return (b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<I', 16) + fmt
            + b'data' + struct.pack('<I', n) + b'\x80' * n)


def main():
    save(1, ''.join('%d\t%s\n' % (k, TEXTS[k]) for k in sorted(TEXTS)))
    save(3, b''.join(SCREENS))
    build_sheets()
    build_lights()
    build_map()
    for n in (81, 82, 84, 85, 90):
        save(300 + n, wav())
    if os.path.exists(os.path.join(ROOT, 'tools', 'levels.py')):
        sys.path.insert(0, os.path.join(ROOT, 'tools'))
        import levels
        levels.write(OUT, sys.modules[__name__])


if __name__ == '__main__':
    main()
