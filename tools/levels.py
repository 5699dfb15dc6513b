"""Level data for levels 0..11, written by tools/mkdata.py: 200+L objects, 220+L map,
240+L colour keys, 260+L light header and entries. Every record follows the read order of
SceneObject.decodeFrom; positions are pixels, times ticks (20 per second)."""
import random

W = B = None                         # set by write() from mkdata's helpers

# template ids (one table for kinds 4, 7, 9, 11, 14)
GUN, ESCORT_GUN, RAPID_GUN = 4, 3, 15                   # player weapons (15: power 4, 3: escorts)
# the shop's cannon tier t (upgradeTiers[0]) fires GUN + t, its lock-on tier t (2, 3) LOCK + t - 1
AIMED, SPREAD, BURST, TURRET_GUN, MOUNT_GUN = 40, 41, 42, 43, 44
LOCK, ENEMY_LOCK = 16, 13                               # kind 14
SCOUT, FIGHTER, GUNSHIP, HEAVY, DIVER, SPAWN, ELITE, SHOT = 50, 51, 52, 53, 54, 55, 56, 85
HEAL, SCORE = 8, 24                                     # 8: cannon shots drop it, 24: squadrons
POWER = {4: 61, 6: 62, 7: 63, 8: 64, 9: 65, 11: 66, 14: 67, 16: 68, 1: 69, 2: 70, 15: 71, 3: 72}
DOWN, SLOW, CURVE_R, CURVE_L, ZIGZAG, HOLD, CROSS_R, CROSS_L = range(100, 108)
SWOOP_R, SWOOP_L, WEAVE, SHOT_L, SHOT_R, BOSS0, BOSS2, BOSS3 = range(108, 116)
AIM = 1                                                 # motion 1: aim once (speed s16)


def hdr(x=0, y=0, w=0, h=0, b0=0):
    return B(b0) + B(x) + B(y) + B(w) + B(h)


def box(w, h, b0=0):
    return hdr(-(w // 2), -(h // 2), w, h, b0)


# ---------------------------------------------------------------- records: B kind + fields
def weapon(i, cell, pattern, shots, a0, a1, pause, power, burst=1, gap=0, damage=8):
    # H = the shot's box; b5 damage per shot (engine), b6 its cell on sheet 4; b9 pattern
    return (B(4) + W(i) + box(6, 8) + B(damage) + B(cell) + B(0) + B(0) + B(pattern) + B(shots)
            + W(a0) + W(a1) + W(pause) + B(power) + B(burst) + B(gap))


def lock(i, damage, delay, pulse, charge, far, near, band, beam, wait=0):
    # stream order b1, b0, b3, b2, b4..b7, s0
    return (B(14) + W(i) + B(damage) + B(delay) + B(pulse) + B(charge) + B(far) + B(near)
            + B(band) + B(beam) + W(wait))


def enemy_type(i, sheet, seq, w, h, hp, flags=0, pal=0):
    # cell -1: kind 8 plays sequence `seq`; b8 contact damage; no attack state (b13 0), no parts
    return (B(7) + W(i) + box(w, h) + B(sheet) + B(-1) + B(seq) + B(pal) + W(hp) + B(10)
            + B(flags) + B(0) + B(0) + B(0) + W(0) + W(0) + B(0))


def pickup(i, typ, cell, value, size=16):
    # a cell of the pickup sheet 2, falls 160/256 px per tick, releases nothing (s0 -1)
    return (B(9) + W(i) + box(size, size) + B(typ) + B(2) + B(cell) + B(0) + W(value) + B(160)
            + B(0) + B(0) + W(-1))


def path(i, *segs):
    out = B(11) + W(i) + B(len(segs))
    for s in segs:
        out += b''.join(W(v) for v in s)
    return out


def player(weapon_id, lock_id=0):
    # box, speeds 4/3 px, weapon b8, 100 hp, 20 contact damage dealt, lock-on b9, reach 70 px
    return B(3) + hdr(-8, -10, 16, 20) + B(4) + B(3) + B(weapon_id) + B(100) + B(20) + B(lock_id) + W(70)


def marker(s1):
    return B(1) + W(s1) + W(0) * 6 + B(0)


def group(t, members, motion=0, shot=0, reward=0, mode=0, next_motion=0):
    return (B(6) + B(len(members)) + B(motion) + W(0) + B(next_motion) + W(t) + B(shot)
            + B(reward) + B(mode) + B(0) + W(0) + W(0) + b''.join(members))


def foe(x, y, tpl, t=0, motion=0, shot=0, drop=0, first=20, fall=0, blast=0, lock_id=0, nxt=0):
    return (B(8) + W(x) + W(y) + B(tpl) + B(motion) + W(0) + B(nxt) + W(t) + B(shot)
            + B(lock_id) + B(drop) + B(blast) + B(0) + W(first) + W(0) + W(0) + W(fall) + B(0))


def item(x, t, tpl):
    return B(10) + W(x) + W(-12) + B(tpl) + W(t)


def message(t, text, dur=100, layout=3, picture=0):
    return B(30) + W(t) + W(text) + B(layout) + W(dur) + B(picture)


def platform(kind, speed, children):
    length = max([60] + [-c[1] + 60 for c in children])
    return B(kind) + B(len(children)) + W(speed) + W(length) + b''.join(c[0] for c in children)


# platform children: (bytes, y); y is negative, the platform scrolls it into view
def block(x, y, w, h, sheet, cell):
    return [(B(25) + W(x) + W(y) + B(sheet) + B(cell) + B(0), y),
            (B(2) + W(x) + W(y) + box(w, h), y)]


def turret(x, y, hp, seq=0, shot=TURRET_GUN):
    return [(B(27) + W(x) + W(y) + box(24, 24) + B(shot) + B(hp) + B(seq) + W(20 + seq), y)]


def gate(x, y, width, hp):
    posts = [(B(2) + W(x + dx) + W(y) + box(12, 24), y) for dx in (width, 0)]
    return posts + [(B(28) + W(x) + W(y) + hdr(6, -5, width - 12, 10) + B(hp), y)]


def hatch(x, y, count, tpl, hp, facing=0, drop=0, alt=0, lock_id=0):
    return [(B(31) + W(x) + W(y) + box(32, 32) + B(0) + B(count) + B(facing) + B(40) + B(tpl)
             + B(alt) + B(AIMED) + B(lock_id) + B(drop) + W(30) + W(hp), y)]


def sweeper(x, y, hp, side):
    return [(B(34) + W(x) + W(y) + box(24, 24) + B(side) + B(hp), y)]


def charger(x, y, drift=256, speed=768):
    return B(36) + W(x) + W(y) + W(drift) + W(speed)


def beam_turret(x, y, fall=192, radius=110, reload=50, life=30):
    return B(40) + W(x) + W(y) + W(fall) + W(radius) + W(reload) + W(life)


def cannon(x, hp, stop=56, shots=4, gap=16, damage=(24, 48), shot=AIMED, mounts=()):
    return (B(18) + W(x) + W(stop) + box(80, 48) + W(hp) + W(70) + W(90) + W(60)
            + W(damage[0]) + W(damage[1]) + W(shots) + W(gap) + B(SHOT_L) + B(SHOT_R) + B(shot)
            + W(30) + B(len(mounts))
            + b''.join(B(38) + W(x + dx) + W(stop + dy) + B(MOUNT_GUN) for dx, dy in mounts))


def boss(x, y, hp, chargers, turrets, guns=()):
    # chargers/turrets: a spawn whenever the phase-0 countdown (length..1 on type-0 segments) is
    # a multiple of length / rate. Bezier segments would look up template b4 (= the box height)
    # in setDirectionAngle, so the boss paths use type 0 only. Child 0 (wing zone) goes in phase 3.
    zones = [B(2) + W(x) + W(y) + hdr(-56, 0, 112, 16), B(2) + W(x) + W(y) + box(96, 64)]
    guns = [B(43) + W(x + dx) + W(y + dy) + W(60) + W(30) + W(20) + W(20) + W(20) + W(30)
            for dx, dy in guns]
    kids = zones + guns
    return (B(41) + W(x) + W(y) + box(96, 64, 4) + W(hp) + B(chargers) + B(turrets) + B(BOSS0)
            + B(BOSS2) + B(BOSS3) + W(0) + W(0) + B(len(kids)) + b''.join(kids))


def decor(x, y, sheet, cell):
    return B(37) + W(x) + W(y) + B(sheet) + B(cell) + B(0)


def falling(x, y, sheet, cell, speed=192):
    return B(5) + W(x) + W(y) + B(sheet) + B(cell) + W(speed) + W(40) + B(1)


# ---------------------------------------------------------------- shared templates
def templates(L, powers, lock_on, cannon_shots):
    hp = lambda base: base + base * L // 6
    pause, dmg = max(50, 90 - 4 * L), 5 + L // 5
    out = [weapon(GUN, 4, 0, 1, 180, 180, 4, 8, damage=10),
           weapon(GUN + 1, 4, 0, 2, 176, 184, 4, 8, damage=10),
           weapon(GUN + 2, 4, 0, 3, 172, 188, 4, 8, damage=10),
           weapon(GUN + 3, 4, 0, 5, 160, 200, 5, 8, damage=10),
           weapon(ESCORT_GUN, 6, 0, 1, 180, 180, 8, 7, damage=6),
           weapon(RAPID_GUN, 5, 0, 3, 165, 195, 3, 9, damage=10),
           weapon(AIMED, 2, 1, 1, 0, 0, pause, 3, damage=dmg),
           weapon(SPREAD, 3, 0, 3, -20, 20, pause + 20, 3, damage=dmg),
           weapon(BURST, 2, 1, 1, 0, 0, pause + 10, 4, burst=3, gap=6, damage=dmg),
           weapon(TURRET_GUN, 5, 1, 1, 0, 0, pause - 10, 3, burst=2, gap=8, damage=dmg),
           weapon(MOUNT_GUN, 3, 0, 5, -40, 40, 50, 3, damage=dmg),
           lock(ENEMY_LOCK, 2, 30, 16, 8, 90, 90, 60, 1, 20),
           enemy_type(SCOUT, 5, 0, 16, 16, hp(8)),
           enemy_type(FIGHTER, 6, 2, 24, 24, hp(16), flags=2),
           enemy_type(GUNSHIP, 9, 4, 32, 32, hp(36), flags=2),
           enemy_type(HEAVY, 10, 6, 48, 40, hp(90), flags=2),
           enemy_type(DIVER, 11, 1, 20, 20, hp(12)),
           enemy_type(SPAWN, 11, 0, 16, 16, hp(6)),
           enemy_type(ELITE, 9, 5, 40, 32, hp(60), flags=2, pal=2),
           pickup(HEAL, 0, 0, 25), pickup(SCORE, 13, 1, 500)]
    if lock_on:
        out += [lock(LOCK, 10, 10, 16, 32, 140, 90, 40, 0), lock(LOCK + 1, 10, 10, 16, 32, 180, 130, 40, 0),
                lock(LOCK + 2, 14, 10, 16, 32, 180, 130, 50, 0)]
    if cannon_shots:
        out.append(enemy_type(SHOT, 5, 3, 28, 24, hp(12)))
    for typ in powers:
        cell = {4: 2, 6: 3, 7: 4, 8: 5, 9: 6, 11: 7, 14: 8, 16: 9, 1: 10, 2: 11, 15: 12, 3: 13}[typ]
        value = {1: 0, 2: 0, 15: 0, 9: 500, 11: 500}.get(typ, 300)
        out.append(pickup(POWER[typ], typ, cell, value, 24 if typ == 11 else 20 if typ == 9 else 16))
    out += [path(DOWN, (0, 170, 0, 380)), path(SLOW, (0, 380, 0, 380)),
            path(CURVE_R, (1, 200, 200, 180, 60, 380)), path(CURVE_L, (1, 200, -200, 180, -60, 380)),
            path(ZIGZAG, *[(0, 45, 60 - 120 * (k & 1), 65) for k in range(6)]),
            path(HOLD, (0, 60, 0, 120), (0, 120, 0, 0), (0, 80, 0, -180)),
            path(CROSS_R, (0, 200, 300, 140)), path(CROSS_L, (0, 200, -300, 140)),
            path(SWOOP_R, (1, 220, 0, 500, 200, 0)), path(SWOOP_L, (1, 220, 0, 500, -200, 0)),
            path(WEAVE, (1, 150, 120, 100, 0, 200), (1, 150, -120, 100, 0, 200)),
            path(SHOT_L, (1, 140, -80, 60, -40, 320)), path(SHOT_R, (1, 140, 80, 60, 40, 320)),
            path(BOSS0, (0, 120, 80, 50), (0, 120, -80, -50)),        # type 0 only (see boss())
            path(BOSS2, (0, 110, 0, 120)),
            # phase 3; its short 7 is -1: had the phase-2 end kept reading (no return after the
            # script end), phase 3 would start there and restart cleanly from 0
            path(BOSS3, (0, 60, 50, 0), (0, 120, -100, -1), (0, 60, 50, 1))]
    return out


# ---------------------------------------------------------------- timeline
# An event is (tick, builder of the timed record from its delta, records due with it). Kinds 6
# and top-level 8 store deltas that decodeFrom sums up; the engine releases kinds 18, 36, 40
# and 41 with the timed record before them.
def row(tpl, xs, motion, shot=0, fall=0, reward=0):
    return lambda t: group(t, [foe(x, -20, tpl, fall=fall) for x in xs], motion, shot, reward)


def train(tpl, x, n, motion, gap=14, shot=0, reward=0, mode=0, fall=0):
    return lambda t: group(t, [foe(x, -20, tpl, t=gap if k else 0, fall=fall) for k in range(n)],
                           motion, shot, reward, mode)


def single(tpl, x, motion=0, shot=0, fall=0, drop=0, lock_id=0, blast=0):
    return lambda t: foe(x, -30, tpl, t, motion, shot, drop, 30, fall, blast, lock_id)


def timeline(events):
    out, now = [], 0
    for t, make, extra in sorted(events, key=lambda e: e[0]):
        out += [make(t - now)] + extra
        now = t
    return out, now


def waves(L, start, end):
    n = 3 + L // 4
    plan = [lambda shot: train(SCOUT, 40, n, CURVE_R, shot=shot),
            lambda shot: train(FIGHTER, 200, n, CURVE_L, shot=shot, reward=HEAL),
            lambda shot: row(FIGHTER, [40 + 160 * k // (n - 1) for k in range(n)], DOWN, shot),
            lambda shot: train(SCOUT, -20, n + 1, CROSS_R, gap=12, mode=1, shot=shot),
            lambda shot: train(DIVER, 60 + 12 * L, n, AIM, gap=20, fall=512 + 48 * L),
            lambda shot: train(FIGHTER, 30, n, SWOOP_R, shot=shot),
            lambda shot: single(GUNSHIP, 60 + 40 * (L % 4), HOLD, SPREAD, drop=SCORE),
            lambda shot: train(SCOUT, 260, n + 1, CROSS_L, gap=12, mode=1, shot=shot),
            lambda shot: train(FIGHTER, 120, n, ZIGZAG, gap=18, shot=shot),
            lambda shot: train(SCOUT, 210, n, SWOOP_L, shot=shot),
            lambda shot: single(HEAVY, 120, fall=128, shot=BURST if L > 2 else AIMED, drop=HEAL, blast=40),
            lambda shot: train(GUNSHIP, 80, max(2, n - 2), WEAVE, gap=40, shot=shot)]
    step = 110 - 2 * L
    out = []
    for k, t in enumerate(range(start, end, step)):
        shot = [AIMED, SPREAD, BURST][k % (1 + min(2, L // 3))]      # harder shots from level 3, 6
        out.append((t, plan[(k + L) % len(plan)](shot), []))
    return out


TUTORIAL = [(100, row(SCOUT, [60, 180], DOWN), []), (220, train(SCOUT, 40, 3, CURVE_R), []),
            (380, train(SCOUT, 200, 3, CURVE_L), []), (500, row(FIGHTER, [60, 120, 180], SLOW), []),
            (760, train(SCOUT, -20, 4, CROSS_R, reward=HEAL), []),
            (900, train(FIGHTER, 120, 3, ZIGZAG, gap=20), []),
            (1040, single(GUNSHIP, 120, HOLD, drop=SCORE), [])]
# per level: power-up types, lock-on, cannon (18), boss (41)
POWERS = [[2, 9, 3], [9, 1], [8, 4, 3], [7, 14], [6, 11, 16], [9, 4, 1], [15, 8, 3],
          [11, 8, 14], [14, 16, 6], [9, 4, 2], [11, 8, 7], [4, 6, 9, 11, 16, 3]]
LOCK_ON = (4, 7, 8, 10, 11)
CANNON = (3, 6, 9)
INTRO = 80                                   # platforms scroll during the intro, the clock not


# ---------------------------------------------------------------- the twelve levels
def level(L, mk):
    rnd = random.Random(L)
    powers = POWERS[L]
    recs = templates(L, powers, L in LOCK_ON, L in CANNON)
    recs.append(player(GUN, LOCK if L in LOCK_ON else 0))
    recs += [falling(rnd.randrange(20, 220), rnd.randrange(0, 300), 1 + 13 * (L % 2), k) for k in range(3)]
    recs += [decor(rnd.randrange(20, 220), 150 + 260 * k, 14, 8 + (k + L) % 8) for k in range(3)]
    boss_level = L in CANNON or L >= 10
    end = (1300 if boss_level else 1500) + 20 * L
    for k, typ in enumerate(powers):
        recs.append(item(60 + 60 * (k % 3), 300 + k * (end - 500) // len(powers), POWER[typ]))
    recs += [item(120, end // 2, HEAL), item(180, end - 300, SCORE)]
    events = list(TUTORIAL) if L == 0 else waves(L, 140, end - 150)
    ground = []
    y = lambda t: -(t + INTRO)               # platform y that reaches the top at clock t
    if L == 0:
        recs += [message(20, 143), message(300, 94), message(560, 173), message(1150, 182)]
        ground += turret(70, y(600), 30, 0, AIMED) + turret(170, y(640), 30, 1, AIMED)
    if L in (1, 6):
        recs += [message(60, 89), message(200, 86)]
    if L == 4:
        recs.append(message(100, 93))
    if L in (1, 4, 7, 11):                   # chargers and beam turrets come with a wave
        for k, e in enumerate(events[2::4]):
            e[2].append(charger(40 + 160 * (k & 1), -20))
    if L in (4, 7, 9, 11):
        for k, e in enumerate(events[4::5]):
            e[2].append(beam_turret(60 + 120 * (k & 1), -20))
    if L in (2, 5, 8, 10):
        recs.append(message(560, 90))
        ground += (block(50, y(500), 80, 40, 14, 7) + gate(30, y(660), 180, 40 + 5 * L)
                   + turret(200, y(520), 40 + 4 * L, 3))
    if L in (2, 5, 8, 11) and mk.SHEETS[8].nanims > 12:      # hatches play sequence 12 of sheet 8
        ground += hatch(180, y(860), 3, SPAWN, 60, 0, HEAL) + hatch(60, y(1060), 2, SPAWN, 60, 1)
    if L in (3, 8, 10):
        recs.append(message(320, 88))
        ground += (turret(60, y(360), 40 + 4 * L, 4) + turret(180, y(380), 40 + 4 * L, 5)
                   + block(190, y(720), 40, 40, 15, 2))
    if L in (8, 10):
        ground += sweeper(120, y(800), 20, L & 1)
    if L in (6, 9):
        ground += block(60, y(260), 80, 40, 14, 7) + block(180, y(480), 64, 64, 14, 6) + turret(180, y(600), 50, 1)
    if ground:
        recs.append(platform(24 if L % 2 else 32, 256, ground))
    if L >= 7:
        events.append((end - 250, single(ELITE, 80, SLOW, BURST, drop=SCORE, lock_id=ENEMY_LOCK), []))
    if L == 6:                               # rising hazard and debris: off in the last stage
        recs += [B(33) + W(0) + W(0) + W(0) + B(6) + W(12)] + [B(44) + W(40 + 80 * k) + W(280 + 10 * k) for k in range(3)]
    if L in (3, 7, 11):
        recs.append(message(end - 300, 95))
    if boss_level:
        recs.append(message(end - 60, 91))
    out, last = timeline(events)
    recs += out
    if boss_level:                           # an empty group times the boss
        recs.append(group(end - last, []))
        recs.append(cannon(120, 250 + 25 * L, mounts=[(-30, 24), (30, 24)] if L > 3 else []) if L < 10 else
                    boss(120, 70, 500 + 100 * (L - 10), 1, L - 10, [(-30, 20), (30, 20)] if L == 11 else []))
        recs.append(marker(1))
        if L == 6:                           # second stage: the cannon, without the hazard
            recs.append(marker(end + 100))
    else:
        recs.append(marker(max(end, last + 300) - last))
    return W(len(recs)) + b''.join(recs)


# ---------------------------------------------------------------- map and lights
def tile_map(L):
    rnd = random.Random(100 + L)
    space, alt, solid = [(3, 0), (0, 2), (14, 3), (1, 10), (3, 14), (0, 11)][L % 6], 4 + L % 2, 6 + (L % 4) * 2
    pal = [space[0], space[1], alt, solid, solid + 1]
    cells = []
    for y in range(20):
        for x in range(6):
            edge = x in (0, 5) and (y // 4) % 2 == 0
            v = 3 + rnd.randrange(2) if edge else 2 if rnd.random() < 0.06 else rnd.randrange(2)
            cells += [v, 0]
    return B(0) + B(len(pal)) + b''.join(W(p) for p in pal) + B(6) + B(20) + bytes(cells)


def lights(L):
    keys = [(255, 255, 255), [(120, 180, 255), (255, 120, 80), (120, 255, 160), (255, 230, 120)][L % 4],
            (255, 200, 120)]
    data = b''.join(bytes((b, g, r)) for r, g, b in keys)
    fog = [(16, 16, 18), (14, 14, 18), (18, 16, 14), (15, 17, 18)][L % 4]
    header = W(0) + W(0) + W(0) + W(0) + W(0) + W(fog[0] << 10 | fog[1] << 5 | fog[2])
    entries = [(60, 120, 1, keys[1]), (180, 420, 2, keys[2]), (120, 690, 1, keys[0])]
    body = b''.join(W(0) + W(x) + W(y) + W(0) + W(cell) + bytes(rgb) + B(230) for x, y, cell, rgb in entries)
    return data, header + W(len(entries)) + body


def write(out, mk):
    global W, B
    W, B = mk.W, mk.B
    for L in range(12):
        mk.save(200 + L, level(L, mk))
        mk.save(220 + L, tile_map(L))
        keys, light = lights(L)
        mk.save(240 + L, keys)
        mk.save(260 + L, light)
