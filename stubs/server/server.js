// Stand-in for the ride service's backend, for runs and tests of the driver app: the REST API and the
// socket.io events the app talks to, worked out in memory from what was sent (no canned answers).
// Seed drivers, app versions and CMS pages come from data.json beside this file; POST /stub/reset
// reloads them. One HTTPS port: REST under /api/v1/ (routed by hand below), socket.io 1.x on
// /socket.io/ (the protocol of com.github.nkzawa:socket.io-client 0.6.0), control routes under /stub/.
// Usage: node server.js [--stdin-lifeline]  (exits when stdin closes: for tests that start it as a child)
// env: STUB_PORT (4002), STUB_PFX (PKCS12 key, ../../target/stub/server.p12), STUB_PASS (changeit)
'use strict';
const fs = require('fs'), https = require('https'), path = require('path'), crypto = require('crypto');

const port = +(process.env.STUB_PORT || 4002);
const pfx = fs.readFileSync(process.env.STUB_PFX || path.join(__dirname, '../../target/stub/server.p12'));

// ---------------------------------------------------------------- the store
let db; // {cms, appVersions: {"name/type": {...}}, drivers: [], trips: [], tokens: Map(token -> driverId), otps: Map(to -> {...}), files: Map(name -> Buffer), socketLog: []}

function reset() {
  const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
  db = { cms: seed.cms, appVersions: {}, drivers: [], trips: seed.trips || [], tokens: new Map(), otps: new Map(), socketLog: [],
    files: new Map(Object.entries(seed.files || {}).map(([name, b64]) => [name, Buffer.from(b64, 'base64')])) };
  seed.appVersions.forEach(setAppVersion);
  seed.drivers.forEach(addDriver);
}

const appKey = (name, type) => `${name}/${type}`.toLowerCase();
function setAppVersion(v) {
  return db.appVersions[appKey(v.appName, v.appType)] =
    { appName: v.appName, appType: v.appType, appVersion: String(v.appVersion), forceUpdate: v.forceUpdate === true || v.forceUpdate === 'true' };
}

const driverDefaults = {
  email: '', countryCode: 91, city: '', driverType: '', isDocumentUploaded: false, isVerified: false, isMobileVerified: true,
  carPoolStatus: 0, adminCarpoolStatus: 0, priderId: 0, driverRating: 0, profilePicture: '', isOnline: 0, tripStatus: 0,
  socketId: '', deviceId: '', deviceType: '', lat: 0, long: 0, angle: 0, isBlocked: false,
};
function addDriver(d) {
  const id = d.id || Math.max(0, ...db.drivers.map((x) => x.id)) + 1;
  const driver = { id, ...driverDefaults, ...d, id, mobileNumber: String(d.mobileNumber), createdAt: new Date().toISOString() };
  if (!driver.referralCode) driver.referralCode = (driver.firstName.replace(/[^A-Za-z]/g, '').toUpperCase() + 'XXXX').slice(0, 4) + String(id).padStart(4, '0');
  db.drivers.push(driver);
  return driver;
}
// what the app gets as driverData (mobileNumber a string, driverType a string, "" when not chosen)
const driverData = ({ password, isBlocked, ...d }) => d;
const session = (driver, token) => ({ token, driverData: driverData(driver) });
function newToken(driver) {
  const token = crypto.randomBytes(24).toString('hex');
  db.tokens.set(token, driver.id);
  return token;
}
// a driver named by id, mobile number or e-mail (control routes)
const findDriver = (q) => db.drivers.find((d) => (q.driverId != null && d.id === +q.driverId)
  || (q.mobileNumber != null && d.mobileNumber === String(q.mobileNumber).trim())
  || (q.email && d.email && d.email.toLowerCase() === String(q.email).trim().toLowerCase()));
const flag = (v) => (v === true || v === 1 || v === '1' || v === 'true' ? 1 : v === false || v === 0 || v === '0' || v === 'false' ? 0 : null);

// ---------------------------------------------------------------- replies
class Reply { constructor(code, body, type) { this.code = code; this.body = body; this.type = type; } } // type: a file's, else JSON
const ok = (msg, data) => (data === undefined ? { status: true, msg } : { status: true, msg, data });
const fail = (msg, code = 200) => new Reply(code, { status: false, msg, message: msg });
const refuse = (msg) => new Reply(400, [{ msg, message: msg }]); // Login/Register read a non-200 body as JSONArray [0].msg
// RegisterRESP as the app reads it: token and driverData at the top (Login/Register), and also under data
const sessionReply = (msg, driver, token) => ({ ...ok(msg, session(driver, token)), ...session(driver, token) });

// ---------------------------------------------------------------- router
// route('POST driver/login', fn) answers /api/v1/driver/login; a path starting with "/" (control routes) is
// taken as it is; ":name" segments go to ctx.params. auth: the "Authorization" header must hold a live token.
// A handler gets ctx {body, files, query, params, driver, token, req} and returns a body (HTTP 200) or a Reply.
const routes = [];
const route = (spec, fn, auth = false) => { const [method, p] = spec.split(' '); routes.push({ method, parts: p.split('/'), fn, auth }); };
const authed = (spec, fn) => route(spec, fn, true);

function match(method, p) {
  const parts = p.split('/');
  for (const r of routes) {
    if (r.method !== method || r.parts.length !== parts.length) continue;
    const params = {};
    if (r.parts.every((s, i) => (s[0] === ':' ? (params[s.slice(1)] = decodeURIComponent(parts[i])) !== '' : s === parts[i]))) return { r, params };
  }
  return null;
}

function parseBody(type = '', raw) {
  if (!raw.length) return { body: {}, files: {} };
  const boundary = /multipart\/form-data.*boundary="?([^";]+)"?/i.exec(type);
  if (boundary) return parseMultipart(raw, boundary[1]);
  if (/x-www-form-urlencoded/i.test(type)) return { body: Object.fromEntries(new URLSearchParams(raw.toString())), files: {} };
  try { return { body: JSON.parse(raw.toString('utf8')), files: {} }; } catch (e) { return { body: null, files: {} }; }
}

// multipart/form-data, minimally: text fields into body, files as {filename, contentType, size}
function parseMultipart(raw, boundary) {
  const body = {}, files = {}, delim = Buffer.from('--' + boundary);
  let pos = raw.indexOf(delim);
  while (pos !== -1) {
    const start = pos + delim.length;
    if (raw.slice(start, start + 2).toString() === '--') break;
    const next = raw.indexOf(delim, start);
    if (next === -1) break;
    const part = raw.slice(start + 2, next - 2), sep = part.indexOf('\r\n\r\n');
    const head = part.slice(0, sep).toString(), content = part.slice(sep + 4);
    const name = /(?:^|[;\s])name="([^"]*)"/i.exec(head), file = /filename="([^"]*)"/i.exec(head), ctype = /content-type:\s*([^\r\n]+)/i.exec(head);
    if (name && file) files[name[1]] = { filename: file[1], contentType: ctype ? ctype[1].trim() : '', size: content.length };
    else if (name) body[name[1]] = content.toString('utf8');
    pos = next;
  }
  return { body, files };
}

function handle(req, raw) {
  const url = new URL(req.url, 'https://stub');
  const p = url.pathname.startsWith('/api/v1/') ? url.pathname.slice(8).replace(/\/+$/, '') : url.pathname.replace(/(.)\/+$/, '$1');
  const m = match(req.method, p);
  if (!m) return fail('no such route', 404);
  const { body, files } = parseBody(req.headers['content-type'], raw);
  if (body === null) return fail('the body is not valid JSON', 400);
  const token = String(req.headers.authorization || '').replace(/^Bearer\s+/i, '').trim();
  const driver = token ? db.drivers.find((d) => d.id === db.tokens.get(token)) : undefined;
  if (m.r.auth && !driver) return fail(token ? 'Session expired, please log in again' : 'Authorization token is missing', 401);
  return m.r.fn({ body: body && typeof body === 'object' ? body : {}, files, query: Object.fromEntries(url.searchParams), params: m.params, driver, token, req });
}

// ---------------------------------------------------------------- REST: /api/v1/
route('POST driver/register', ({ body: b }) => {
  const mobile = String(b.mobileNumber == null ? '' : b.mobileNumber).trim();
  const missing = ['firstName', 'lastName', 'city', 'password'].filter((k) => !String(b[k] || '').trim());
  if (missing.length) return refuse(`Please enter ${missing.join(', ')}`);
  if (!/^\d{10}$/.test(mobile)) return refuse('Please enter a valid 10 digit mobile number');
  if (String(b.password).trim().length < 8) return refuse('Password must be at least 8 characters');
  if (b.confirmPassword != null && b.confirmPassword !== b.password) return refuse('Password and confirm password do not match');
  if (db.drivers.some((d) => d.mobileNumber === mobile)) return refuse('This mobile number is already registered');
  const email = String(b.email || '').trim();
  if (email && db.drivers.some((d) => d.email.toLowerCase() === email.toLowerCase())) return refuse('This e-mail is already registered');
  const driver = addDriver({
    firstName: String(b.firstName).trim(), lastName: String(b.lastName).trim(), email, countryCode: +b.countryCode || 91, mobileNumber: mobile,
    city: String(b.city).trim(), password: String(b.password),
    deviceId: String(b.deviceId || ''), deviceType: String(b.deviceType || ''),
  });
  return sessionReply('Registration successful', driver, newToken(driver));
});

route('POST driver/login', ({ body: b }) => {
  const user = String(b.user || '').trim();
  if (!user || !b.password) return refuse('Please enter your mobile number or e-mail and password');
  const driver = user.includes('@') ? findDriver({ email: user }) : findDriver({ mobileNumber: user });
  if (!driver) return refuse('No driver is registered with this mobile number or e-mail');
  if (driver.password !== String(b.password)) return refuse('Incorrect password');
  if (driver.isBlocked) return refuse('Your account has been blocked, please contact support');
  if (b.socketId && b.socketId !== 'null') driver.socketId = String(b.socketId);
  if (b.deviceId) Object.assign(driver, { deviceId: String(b.deviceId), deviceType: String(b.deviceType || driver.deviceType) });
  return sessionReply('Login successful', driver, newToken(driver));
});

authed('POST driver/socket-reconnection', ({ body, driver, token }) => {
  if (!body.socketId) return fail('socketId is required');
  driver.socketId = String(body.socketId);
  return ok('Socket reconnected', session(driver, token));
});

const cms = ({ query, params, body }) => {
  const type = params.type || query.type || body.type, page = type && db.cms[type];
  return page ? ok('CMS details', { type, title: page.title, cmsData: page.cmsData })
    : fail(type ? `No page of type "${type}"` : 'type is required', 400); // the screens read "message" from a non-200 body
};
route('GET driver/get-cms', cms); // no token needed: terms are opened before sign-up
route('GET driver/get-cms/:type', cms);

route('POST app-version/get-detail', ({ body }) => {
  const v = db.appVersions[appKey(body.appName, body.appType)];
  if (!v) return fail(`No version is stored for app ${body.appName}/${body.appType}`);
  return ok(v.forceUpdate ? `Please update the app to version ${v.appVersion} to continue` : `A new version (${v.appVersion}) of the app is available`,
    { appVersionData: v });
});

authed('GET driver/driver-on-going-trip', ({ driver }) =>
  ok('On-going trips', { trips: db.trips.filter((t) => t.driverId === driver.id && (t.status === 1 || t.status === 4)) }));

authed('POST driver/online/status', ({ body, driver, token }) => {
  const online = flag(body.isOnline);
  if (online === null) return fail('isOnline must be 0 or 1');
  if (online && driver.isBlocked) return fail('Your account has been blocked, please contact support');
  driver.isOnline = online;
  for (const k of ['lat', 'long', 'angle']) if (body[k] != null && !isNaN(+body[k])) driver[k] = +body[k];
  return ok(online ? 'You are online' : 'You are offline', session(driver, token));
});

authed('POST driver/logout', ({ driver, token }) => {
  db.tokens.delete(token);
  driver.isOnline = 0;
  return ok('Logged out');
});

authed('GET driver/check-block-driver', ({ driver }) =>
  ok(driver.isBlocked ? 'Your account has been blocked' : 'Your account is active', { isBlocked: driver.isBlocked }));

// stored pictures (profile pictures), at the URLs the drivers' records name
route('GET /uploads/:name', ({ params }) => {
  const file = db.files.get(params.name);
  return file ? new Reply(200, file, /\.jpe?g$/i.test(params.name) ? 'image/jpeg' : 'image/png') : fail('no such file', 404);
});

// ---------------------------------------------------------------- OTPs: forgot password, e-mail and mobile changes
// One pending OTP a destination (mobile number or e-mail), for one purpose; GET /stub/otp/:to is the SMS or mail the driver reads.
const otpTo = (to) => String(to == null ? '' : to).trim().toLowerCase();
function sendOtp(to, purpose, driver) {
  const otp = String(crypto.randomInt(1000, 10000));
  db.otps.set(otpTo(to), { otp, purpose, driverId: driver.id, verified: false });
  return otp;
}
// the pending OTP record when the code matches (the app sends it as a number or a string)
const checkOtp = (to, purpose, driver, otp) => {
  const rec = db.otps.get(otpTo(to));
  return rec && rec.purpose === purpose && rec.driverId === driver.id && rec.otp === String(otp).trim() ? rec : null;
};
const validMobile = (m) => /^\d{10}$/.test(m), validEmail = (e) => /^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(e);

// one route, three steps as the app calls it (ForgotPassword, VerifyNumber, EditDetailsActivity); errors as an object "msg"
route('POST driver/forgotpassword', ({ body: b }) => {
  const mobile = String(b.mobileNumber == null ? '' : b.mobileNumber).trim();
  const driver = findDriver({ mobileNumber: mobile });
  if (!driver) return fail('No driver is registered with this mobile number', 400);
  if (b.password != null) {
    const rec = db.otps.get(otpTo(mobile));
    if (!rec || rec.purpose !== 'forgotPassword' || !rec.verified) return fail('Please verify the OTP first', 400);
    if (String(b.password).trim().length < 8) return fail('Password must be at least 8 characters', 400);
    if (b.confirmPassword != null && b.confirmPassword !== b.password) return fail('Password and confirm password do not match', 400);
    driver.password = String(b.password);
    db.otps.delete(otpTo(mobile));
    return ok('Your password has been reset');
  }
  if (b.otp != null) {
    const rec = checkOtp(mobile, 'forgotPassword', driver, b.otp);
    if (!rec) return fail('Invalid OTP', 400);
    rec.verified = true;
    return ok('OTP verified');
  }
  return ok('An OTP has been sent to your mobile number', { otp: sendOtp(mobile, 'forgotPassword', driver) });
});

// the profile changes; EditDetailsActivity and VerifyNumber read a non-200 body as JSONArray [0].msg
authed('POST driver/editprofile/emailotp', ({ body, driver }) => {
  const email = String(body.email || '').trim();
  if (!validEmail(email)) return refuse('Please enter a valid e-mail');
  const other = findDriver({ email });
  if (other && other.id !== driver.id) return refuse('This e-mail is already registered');
  return ok('An OTP has been sent to your e-mail', { otp: sendOtp(email, 'email', driver) });
});
authed('POST driver/editprofile/email', ({ body, driver, token }) => {
  const email = String(body.email || '').trim();
  if (!checkOtp(email, 'email', driver, body.otp)) return refuse('Invalid OTP');
  db.otps.delete(otpTo(email));
  driver.email = email;
  return sessionReply('Your e-mail has been changed', driver, token);
});
authed('POST driver/editprofile/mobileotp', ({ body, driver }) => {
  const mobile = String(body.mobileNumber == null ? '' : body.mobileNumber).trim();
  if (!validMobile(mobile)) return refuse('Please enter a valid 10 digit mobile number');
  const other = findDriver({ mobileNumber: mobile });
  if (other && other.id !== driver.id) return refuse('This mobile number is already registered');
  return ok('An OTP has been sent to your mobile number', { otp: sendOtp(mobile, 'mobile', driver) });
});
authed('POST driver/editprofile/mobile', ({ body, driver, token }) => {
  const mobile = String(body.mobileNumber == null ? '' : body.mobileNumber).trim();
  if (!checkOtp(mobile, 'mobile', driver, body.otp)) return refuse('Invalid OTP');
  db.otps.delete(otpTo(mobile));
  driver.mobileNumber = mobile;
  return sessionReply('Your mobile number has been changed', driver, token);
});
authed('POST driver/editprofile/password', ({ body: b, driver }) => {
  if (driver.password !== String(b.oldPassword)) return refuse('Your old password is incorrect');
  if (String(b.newPassword || '').trim().length < 8) return refuse('Password must be at least 8 characters');
  if (b.confirmPassword != null && b.confirmPassword !== b.newPassword) return refuse('Password and confirm password do not match');
  driver.password = String(b.newPassword);
  return ok('Your password has been changed');
});

// ---------------------------------------------------------------- control routes for runs and tests (no auth)
route('POST /stub/reset', () => { reset(); return ok('store reset to the seed data'); });
route('GET /stub/state', () => ok('state', {
  drivers: db.drivers.map(({ password, ...d }) => ({ ...d, sessions: [...db.tokens.values()].filter((id) => id === d.id).length })),
  trips: db.trips, appVersions: Object.values(db.appVersions), connectedSockets: Object.keys(io.sockets.connected), socketLog: db.socketLog,
}));
route('GET /stub/otp/:to', ({ params }) => {
  const rec = db.otps.get(otpTo(params.to));
  return rec ? ok('the last OTP sent', { to: params.to, otp: rec.otp, purpose: rec.purpose }) : fail(`no OTP was sent to ${params.to}`, 404);
});
route('POST /stub/app-version', ({ body }) => {
  if (!body.appName || !body.appType || body.appVersion == null) return fail('appName, appType and appVersion are required', 400);
  return ok('app version stored', { appVersionData: setAppVersion(body) });
});
route('POST /stub/block-driver', ({ body }) => {
  const driver = findDriver(body), blocked = flag(body.blocked == null ? true : body.blocked);
  if (!driver) return fail('no such driver', 404);
  if (blocked === null) return fail('blocked must be true or false', 400);
  driver.isBlocked = !!blocked;
  if (blocked) driver.isOnline = 0;
  return ok(blocked ? 'driver blocked' : 'driver unblocked', { driverId: driver.id, isBlocked: driver.isBlocked });
});
route('POST /stub/emit', ({ body }) => {
  const driver = findDriver(body);
  if (!driver) return fail('no such driver', 404);
  if (!body.en) return fail('en is required', 400);
  const payload = { en: body.en };
  if (body.data !== undefined) payload.data = body.data;
  if (body.msg !== undefined) payload.msg = body.msg;
  return emitTo(driver, payload) ? ok('emitted', { socketId: driver.socketId, res: payload })
    : fail(`driver ${driver.id} has no connected socket (stored id: "${driver.socketId}")`, 409);
});

// ---------------------------------------------------------------- socket.io: "req" in ({en, data}), "res" out ({en, data|msg})
function emitTo(driver, payload) {
  const socket = driver.socketId && io.sockets.connected[driver.socketId];
  if (!socket) return false;
  socket.emit('res', payload);
  return true;
}
// handlers by event name: ({socket, driver, data, msg}); more come with the trip issues
const socketEvents = {
  PONG: ({ driver }) => { if (driver) driver.lastPongAt = new Date().toISOString(); },
};

const server = https.createServer({ pfx, passphrase: process.env.STUB_PASS || 'changeit' }, (req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c)).on('end', () => {
    let out;
    try { out = handle(req, Buffer.concat(chunks)); } catch (e) { console.error(e); out = fail('stub error: ' + e.message, 500); }
    if (!(out instanceof Reply)) out = new Reply(200, out);
    console.log('rest', req.method, req.url, '->', out.code);
    res.writeHead(out.code, { 'Content-Type': out.type || 'application/json; charset=utf-8' });
    res.end(out.type ? out.body : JSON.stringify(out.body));
  });
});

const io = require('socket.io')(server);
io.on('connection', (socket) => {
  console.log('socket connected', socket.id, socket.conn.transport.name);
  socket.conn.on('upgrade', (t) => console.log('socket upgraded', socket.id, t.name));
  socket.on('disconnect', (why) => console.log('socket disconnected', socket.id, why));
  socket.on('req', (msg) => {
    if (typeof msg === 'string') try { msg = JSON.parse(msg); } catch (e) { msg = { en: msg }; }
    msg = msg || {};
    const driver = db.drivers.find((d) => d.socketId === socket.id);
    db.socketLog.push({ at: new Date().toISOString(), socketId: socket.id, driverId: driver ? driver.id : null, en: msg.en, data: msg.data });
    if (db.socketLog.length > 200) db.socketLog.shift();
    console.log('socket req', socket.id, JSON.stringify(msg).slice(0, 200));
    const h = socketEvents[msg.en];
    if (h) h({ socket, driver, data: msg.data || {}, msg });
  });
});

reset();
if (process.argv.includes('--stdin-lifeline')) process.stdin.on('end', () => process.exit(0)).on('close', () => process.exit(0)).resume();
server.on('error', (e) => { console.error('stub error:', e.message); process.exit(1); });
server.listen(port, '127.0.0.1', () => console.log('stub listening on https://127.0.0.1:' + server.address().port));
