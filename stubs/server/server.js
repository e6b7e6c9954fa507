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
let db; // {cms, appVersions: {"name/type": {...}}, drivers: [], trips: [], vehicles: [], tokens: Map(token -> driverId),
        //  otps: Map(mobile or e-mail -> {otp, purpose, ...}), files: Map(name -> Buffer), socketLog: [],
        //  driverTypes, documentNames, occupations, tripPreferences, vehicleTypes, vehicleMakes, vehicleModels (as in data.json)}

function reset() {
  const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
  db = { cms: seed.cms, appVersions: {}, drivers: [], trips: seed.trips || [], vehicles: seed.vehicles || [], tokens: new Map(), otps: new Map(),
    socketLog: [], gatewayErrors: new Set(), files: new Map(Object.entries(seed.files || {}).map(([name, b64]) => [name, Buffer.from(b64, 'base64')])) };
  for (const k of ['driverTypes', 'documentNames', 'occupations', 'tripPreferences', 'vehicleTypes', 'vehicleMakes', 'vehicleModels']) db[k] = seed[k];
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
  const driver = { id, ...driverDefaults, documents: [], ...d, id, mobileNumber: String(d.mobileNumber), createdAt: new Date().toISOString() };
  if (!driver.referralCode) driver.referralCode = (driver.firstName.replace(/[^A-Za-z]/g, '').toUpperCase() + 'XXXX').slice(0, 4) + String(id).padStart(4, '0');
  db.drivers.push(driver);
  return driver;
}
// what the app gets as driverData (mobileNumber a string, driverType a string, "" when not chosen)
const driverData = ({ password, isBlocked, documents, ...d }) => d;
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
  if (db.gatewayErrors.delete(p)) return new Reply(502, '<html><body><h1>502 Bad Gateway</h1></body></html>', 'text/html');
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
// sign-up: a random 4-digit OTP kept for the number; the reply does not carry it (the driver reads it by SMS: /stub/otp)
const mobileOf = (b) => String(b.mobileNumber == null ? '' : b.mobileNumber).trim();
route('POST otp/creation', ({ body: b }) => {
  const mobile = mobileOf(b);
  if (!/^\d{10}$/.test(mobile)) return fail('Please enter a valid 10 digit mobile number', 400); // BecomeDriver reads "msg" of a non-200 body
  const otp = crypto.randomInt(1000, 10000), pending = db.otps.get(otpTo(mobile));
  // VerifyNumber resends every mode's code here: a code sent again keeps the purpose and the driver of the one pending
  db.otps.set(otpTo(mobile), pending ? { ...pending, otp: String(otp), verified: false } : { otp: String(otp), purpose: 'signUp' });
  return ok(`OTP sent to ${mobile}`, { mobileNumber: +mobile });
});

route('POST otp/verification', ({ body: b }) => {
  const mobile = mobileOf(b), rec = db.otps.get(otpTo(mobile));
  if (!rec || rec.purpose !== 'signUp') return fail('Please ask for an OTP first', 400);
  if (String(b.otp).trim() !== rec.otp) return fail('The OTP is incorrect', 400);
  db.otps.delete(otpTo(mobile));
  return ok('Mobile number verified', { mobileNumber: +mobile, otp: +rec.otp });
});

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

// the driver type chosen after sign-up (1 DriverOwner .. 5 Prider); SelectOption sends no token, it names the driver by mobile number
route('POST driver/drivertype', ({ body: b }) => {
  const driver = findDriver({ mobileNumber: mobileOf(b) }), type = String(b.driverType == null ? '' : b.driverType).trim();
  if (!driver) return fail('No driver is registered with this mobile number', 400); // SelectOption reads "msg" of a non-200 body
  if (!/^[1-5]$/.test(type)) return fail('Please choose a driver type from 1 to 5', 400);
  driver.driverType = type;
  return ok('Driver type saved', session(driver, newToken(driver)));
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

authed('GET driver/driver-on-going-trip', ({ driver }) => ok('On-going trips', { trips: onGoing(driver) }));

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

authed('POST driver/device-token-update', ({ body, driver }) => {
  if (!body.deviceId) return fail('deviceId is required');
  Object.assign(driver, { deviceId: String(body.deviceId), deviceType: String(body.deviceType || driver.deviceType) });
  return ok('Device token updated');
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
  sendOtp(mobile, 'forgotPassword', driver);
  return ok('An OTP has been sent to your mobile number');
});

// the profile changes; EditDetailsActivity and VerifyNumber read a non-200 body as JSONArray [0].msg
authed('POST driver/editprofile/emailotp', ({ body, driver }) => {
  const email = String(body.email || '').trim();
  if (!validEmail(email)) return refuse('Please enter a valid e-mail');
  const other = findDriver({ email });
  if (other && other.id !== driver.id) return refuse('This e-mail is already registered');
  sendOtp(email, 'email', driver);
  return ok('An OTP has been sent to your e-mail');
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
  sendOtp(mobile, 'mobile', driver);
  return ok('An OTP has been sent to your mobile number');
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

// ---------------------------------------------------------------- drivers of an owner: driver-only drivers and the requests between them
// db.driverRequests: [{id, requestedBy (owner id), requestedTo (driver id), status 0 pending / 1 accepted / 2 rejected, createdAt, updatedAt}]
const driverRequests = () => db.driverRequests || (db.driverRequests = []);
const driverById = (id) => db.drivers.find((d) => d.id === +id);
const person = ({ id, firstName, lastName, email, mobileNumber, city, profilePicture }) => ({ id, firstName, lastName, email, mobileNumber, city, profilePicture });
const hired = (driver) => driverRequests().some((r) => r.requestedTo === driver.id && r.status === 1);
function addDriverRequest(owner, driver, status) {
  const now = new Date().toISOString(), r = { id: Math.max(0, ...driverRequests().map((x) => x.id)) + 1, requestedBy: owner.id, requestedTo: driver.id, status, createdAt: now, updatedAt: now };
  driverRequests().push(r);
  return r;
}
// drivers who drive for others and drive for no owner yet
authed('GET driver/get-driveronly-list', ({ driver }) => ok('Drivers', {
  driverList: db.drivers.filter((d) => d.driverType === '4' && d.id !== driver.id && !hired(d)).map((d) => ({ ...person(d), isVerified: !!d.isVerified })),
}));
authed('POST driver/request-driveronly', ({ body, driver }) => {
  const to = driverById(body.driverId);
  if (!to || to.driverType !== '4') return fail('No such driver', 400);
  if (hired(to)) return fail('This driver already drives for an owner', 400);
  if (driverRequests().some((r) => r.requestedBy === driver.id && r.requestedTo === to.id && r.status === 0)) return fail('You have already sent this driver a request', 400);
  addDriverRequest(driver, to, 0);
  return ok(`Your request has been sent to ${to.firstName} ${to.lastName}`);
});
authed('GET driver/get-requested-list', ({ driver }) => ok('Driving requests', {
  requestList: driverRequests().filter((r) => r.requestedTo === driver.id && r.status === 0).map((r) => ({ ...r, requestedBy: person(driverById(r.requestedBy)) })),
}));
const answerDriverRequest = (status, msg) => ({ body, driver }) => {
  const r = driverRequests().find((x) => x.id === +body.requestId && x.requestedTo === driver.id && x.status === 0);
  if (!r) return fail('No such pending request', 400);
  if (status === 1 && hired(driver)) return fail('You already drive for an owner', 400);
  Object.assign(r, { status, updatedAt: new Date().toISOString() });
  return ok(msg);
};
authed('POST driver/accept-request', answerDriverRequest(1, 'Request accepted'));
authed('POST driver/reject-request', answerDriverRequest(2, 'Request rejected'));
// the owner's drivers: accepted requests with the driver, the driver's licence and verification, and the vehicle assigned to the driver
authed('GET driver/get-accepted-list', ({ driver }) => ok('My drivers', {
  requestList: driverRequests().filter((r) => r.requestedBy === driver.id && r.status === 1).map((r) => {
    const d = driverById(r.requestedTo);
    return { ...r, requestedTo: { ...person(d), isVerified: !!d.isVerified, drivingLicense: d.drivingLicense || ((d.documents || []).find((x) => x.type === 'driverLicense') || {}).data || null }, vehicle: db.vehicles.find((v) => v.driver && v.driver.id === d.id) || null };
  }),
}));
authed('POST driver/remove-driveronly', ({ body, driver }) => {
  if (body.vehicleId) return removeVehicleDriver(body, driver); // the vehicle list takes the driver off one vehicle
  const r = driverRequests().find((x) => x.requestedBy === driver.id && x.requestedTo === +body.driverId && x.status === 1);
  if (!r) return fail('This driver does not drive for you', 400);
  driverRequests().splice(driverRequests().indexOf(r), 1);
  return ok('The driver has been removed');
});
// an owner adds a driver-only account, which drives for that owner from the start
authed('POST driver/add-driveronly', ({ body: b, driver }) => {
  const mobile = mobileOf(b);
  if (!String(b.firstName || '').trim() || !String(b.lastName || '').trim() || !String(b.city || '').trim()) return fail('First name, last name and city are required', 400);
  if (!validMobile(mobile)) return fail('Please enter a valid mobile number', 400);
  if (db.drivers.some((d) => d.mobileNumber === mobile)) return fail('A driver with this mobile number already exists', 400);
  const added = addDriver({ firstName: String(b.firstName).trim(), lastName: String(b.lastName).trim(), countryCode: +b.countryCode || 91,
    mobileNumber: mobile, city: String(b.city).trim(), driverType: '4', addedBy: driver.id });
  addDriverRequest(driver, added, 1);
  return ok(`${added.firstName} ${added.lastName} has been added as your driver`, { driverData: driverData(added) });
});
// control route: the service's staff checked a driver's documents (uploaded, verified, and the licence they hold)
route('POST /stub/driver-documents', ({ body }) => {
  const driver = findDriver(body);
  if (!driver) return fail('no such driver', 404);
  Object.assign(driver, { isDocumentUploaded: true, isVerified: flag(body.isVerified) === 1 });
  if (body.drivingLicense) driver.drivingLicense = body.drivingLicense;
  return ok('documents checked', driverData(driver));
});

// ---------------------------------------------------------------- registration: documents, licence, prider occupation, vehicles
// A driver's documents are kept in driver.documents in the shape of GetDocumentRESP.Document (only uploaded ones; the list
// names the rest as not uploaded), each with the uploaded file as {filename, contentType, size}. Vehicles are kept in
// db.vehicles in the shape of VehicleRESP.Vehicle, driverId naming the driver who added it. Which documents a driver type
// needs, and whether it needs a vehicle, is in data.json (driverTypes). isDocumentUploaded follows from them (Login reads it).
const fileUrl = (req, driver, file) => `https://${req.headers.host}/uploads/${driver.id}/${encodeURIComponent(file.filename)}`;
const typeOf = (driver) => db.driverTypes[driver.driverType] || { documents: [], vehicle: false };
const documentsOf = (driver) => typeOf(driver).documents.map((type) => driver.documents.find((d) => d.type === type)
  || { name: db.documentNames[type], type, isUploaded: false, isDocVerified: 0, note: '', data: null });
function updateDocumentState(driver) {
  driver.isDocumentUploaded = documentsOf(driver).every((d) => d.isUploaded)
    && (!typeOf(driver).vehicle || db.vehicles.some((v) => v.driverId === driver.id));
}
function storeDocument(driver, type, file, data) {
  const doc = { name: db.documentNames[type] || type, type, isUploaded: true, isDocVerified: 0, note: '', data: data || null, file,
    uploadedAt: new Date().toISOString() };
  driver.documents = driver.documents.filter((d) => d.type !== type).concat(doc);
  updateDocumentState(driver);
  return doc;
}

authed('GET driver/upload', ({ driver }) => ok('Documents', { documents: documentsOf(driver) }));

authed('POST driver/upload', ({ body, files, driver }) => {
  const type = String(body.type || ''), file = files.uploadDoc;
  if (!typeOf(driver).documents.includes(type) || type === 'driverLicense') return fail(`Please choose a document to upload (not "${type}")`, 400);
  if (!file || !file.size) return fail('Please attach the photo of the document', 400);
  return ok(`${db.documentNames[type]} uploaded`, { document: storeDocument(driver, type, file) });
});

// the driving licence: its details and photo; dates come as dd-MM-yyyy and are kept as ISO (MyDriverRESP.DrivingLicense)
const isoDate = (s) => { const m = /^(\d{2})-(\d{2})-(\d{4})$/.exec(String(s || '').trim()); return m && `${m[3]}-${m[2]}-${m[1]}T00:00:00.000Z`; };
function licence({ body, files, driver, req }, update) {
  const old = driver.documents.find((d) => d.type === 'driverLicense'), file = files.licensePhoto || (update && old && old.file);
  if (update && !old) return refuse('There is no driving licence to update'); // DrivingLicenseUpload reads [0].msg of a non-200 body
  const missing = ['licenseNumber', 'vehicleType', 'issuedOn', 'expiryDate'].filter((k) => !String(body[k] || '').trim());
  if (missing.length) return refuse(`Please enter ${missing.join(', ')}`);
  const issuedOn = isoDate(body.issuedOn), expiryDate = isoDate(body.expiryDate);
  if (!issuedOn || !expiryDate) return refuse('Dates must be given as dd-MM-yyyy');
  if (expiryDate <= issuedOn) return refuse('The expiry date must come after the issue date');
  if (!file || !file.size) return refuse('Please attach the photo of your driving licence');
  const data = { id: driver.id, licensePhoto: fileUrl(req, driver, file), licenseNumber: String(body.licenseNumber).trim(),
    vehicleType: String(body.vehicleType).trim(), issuedOn, expiryDate };
  return ok(update ? 'Driving licence updated' : 'Driving licence uploaded', { document: storeDocument(driver, 'driverLicense', file, data) });
}
authed('POST driver/creation', (ctx) => licence(ctx, false));
authed('PUT driver/creation', (ctx) => licence(ctx, true));

authed('GET driver/get-occupation', () => ok('Occupations', { occupation: db.occupations.map((o) => ({ ...o, isDeleted: false })) }));

authed('POST driver/add-prider', ({ body, driver, token }) => {
  const occupation = db.occupations.find((o) => o.id === +body.priderId);
  if (driver.driverType !== '5') return fail('Only a prider chooses an occupation', 400);
  if (!occupation) return fail('Please choose your occupation', 400);
  driver.priderId = occupation.id;
  return ok('Occupation saved', session(driver, token));
});

authed('GET driver/getdriverbyid', ({ driver, token }) => sessionReply('Driver details', driver, token));

authed('GET driver/vehicle/preference-type', () => ok('Vehicle preferences', { preferenceType: { tripPreference: db.tripPreferences, vehicleType: db.vehicleTypes } }));

authed('GET driver/vehicle/vehiclemake', ({ query }) =>
  ok('Vehicle makes', { vehiclemake: db.vehicleMakes.filter((m) => m.vehicleTypeId === +query.vehicleTypeId) }));

authed('GET driver/vehicle/vehiclemodel', ({ query }) =>
  ok('Vehicle models', { model: db.vehicleModels.filter((m) => m.makeId === +query.makeId) }));

authed('POST driver/vehicle/add-vehicle', ({ body: b, files, driver, req }) => {
  const type = db.vehicleTypes.find((t) => t.id === +b.vehicleTypeId), make = db.vehicleMakes.find((m) => m.id === +b.makeId);
  const model = db.vehicleModels.find((m) => m.id === +b.vehicleModelId);
  const category = db.tripPreferences.find((p) => p.id === +b.tripCategoryId), number = String(b.vehicleNumber || '').trim().toUpperCase();
  if (!typeOf(driver).vehicle) return fail('Your driver type does not add vehicles', 400); // AddVehicleInfo reads "msg" of a non-200 body
  if (!type || !make || make.vehicleTypeId !== type.id || !model || model.makeId !== make.id) return fail('Please choose the type, make and model of the vehicle', 400);
  if (!category) return fail('Please choose a trip preference', 400);
  if (!(+b.year >= 1990 && +b.year <= new Date().getFullYear()) || !(+b.seater >= 2 && +b.seater <= 8)) return fail('Please choose the year and the seats', 400);
  if (!number || !String(b.color || '').trim()) return fail('Please enter the registration number and the colour', 400);
  if (db.vehicles.some((v) => v.vehicleNumber === number)) return fail(`A vehicle with number ${number} is already registered`, 400);
  const docs = ['vehicleInsurance', 'vehiclePermit', 'vehicleRegistration'];
  if (docs.some((k) => !files[k] || !files[k].size)) return fail('Please attach the photos of the insurance, permit and registration', 400);
  const now = new Date().toISOString(), vehicle = {
    id: Math.max(0, ...db.vehicles.map((v) => v.id)) + 1, vehicleTypeId: type.id, makeId: make.id, vehicleModelId: model.id, year: +b.year,
    vehicleNumber: number, seater: +b.seater, tripCategoryId: category.id, color: String(b.color).trim(), isVerified: '0', driverId: driver.id,
    createdAt: now, updatedAt: now, vehicleType: { id: type.id, name: type.name }, make: { id: make.id, name: make.name },
    vehicleModel: { id: model.id, name: model.name }, tripCategory: { id: category.id, name: category.name }, driver: null,
  };
  for (const k of docs) vehicle[k] = { imageUrl: fileUrl(req, driver, files[k]), isVerified: 0, note: null, file: files[k] };
  db.vehicles.push(vehicle);
  updateDocumentState(driver);
  return ok('Vehicle added, it will be verified soon', { vehicle });
});

// ---------------------------------------------------------------- my documents: the service's staff check what a driver uploaded
// control route: a document of a driver (by type), or of a vehicle (vehicleNumber, type vehicleInsurance/vehiclePermit/
// vehicleRegistration), is verified (verified true) or rejected with a note; a new upload makes it pending again
route('POST /stub/document-state', ({ body }) => {
  const driver = findDriver(body), verified = flag(body.verified) === 1, type = String(body.type || '');
  const vehicle = body.vehicleNumber && db.vehicles.find((v) => v.vehicleNumber === String(body.vehicleNumber).trim().toUpperCase());
  const doc = vehicle ? vehicle[type] : driver && driver.documents.find((d) => d.type === type);
  if (!doc || typeof doc !== 'object') return fail(`no uploaded document "${type}"`, 404);
  if (!verified && !String(body.note || '').trim()) return fail('a rejection needs a note', 400);
  const note = verified ? (vehicle ? null : '') : String(body.note).trim();
  Object.assign(doc, vehicle ? { isVerified: verified ? 1 : 2, note } : { isDocVerified: verified ? 1 : 2, note });
  return ok(`document ${verified ? 'verified' : 'rejected'}`, { document: doc });
});

// ---------------------------------------------------------------- vehicles of an owner: the list, document re-uploads, a driver assigned
// A vehicle's driver is kept on the vehicle (vehicle.driver, in the shape of MyDriverRESP.RequestedTo); driverId names the owner.
const ownVehicle = (driver, id) => db.vehicles.find((v) => v.id === +id && v.driverId === driver.id);
authed('GET driver/vehicle/get-vehicles', ({ driver }) => ok('Vehicles', { vehicles: db.vehicles.filter((v) => v.driverId === driver.id) }));
// one document photo again (AddVehicleInfo in update mode reads "msg" of a non-200 body); it waits for a new check
authed('POST driver/vehicle/edit-vehicles', ({ body, files, driver, req }) => {
  const vehicle = ownVehicle(driver, body.vehicleId), key = ['vehicleInsurance', 'vehiclePermit', 'vehicleRegistration'].find((k) => files[k]);
  if (!vehicle) return fail('No such vehicle', 400);
  if (!key || !files[key].size) return fail('Please attach the photo of the document', 400);
  vehicle[key] = { imageUrl: fileUrl(req, driver, files[key]), isVerified: 0, note: null, file: files[key] };
  Object.assign(vehicle, { isVerified: '0', updatedAt: new Date().toISOString() });
  return ok('Document uploaded, it will be verified soon', { vehicle });
});
// VehiclesList: a verified vehicle without a driver gets one of the owner's driver-only drivers (errors as an object "msg")
authed('POST driver/assign-driveronly', ({ body, driver }) => {
  const vehicle = ownVehicle(driver, body.vehicleId), to = driverById(body.assignId);
  if (!vehicle || vehicle.isVerified !== '1') return fail('Please choose a verified vehicle', 400);
  if (vehicle.driver) return fail('This vehicle already has a driver', 400);
  if (!to || to.driverType !== '4') return fail('No such driver', 400);
  if (db.vehicles.some((v) => v.driver && v.driver.id === to.id)) return fail('This driver already drives a vehicle', 400);
  vehicle.driver = { id: to.id, firstName: to.firstName, lastName: to.lastName, mobileNumber: to.mobileNumber };
  return ok(`${to.firstName} ${to.lastName} now drives ${vehicle.vehicleNumber}`);
});
function removeVehicleDriver(body, driver) {
  const vehicle = ownVehicle(driver, body.vehicleId);
  if (!vehicle || !vehicle.driver || vehicle.driver.id !== +body.driverId) return fail('This driver does not drive this vehicle', 400);
  vehicle.driver = null;
  return ok('The driver has been removed from the vehicle');
}
// control route: the service's staff checked a vehicle's documents ({vehicleId, isVerified "0"/"1"/"2", and per document
// {isVerified 0/1/2, note}} as vehicleInsurance, vehiclePermit, vehicleRegistration)
route('POST /stub/vehicle-check', ({ body }) => {
  const vehicle = db.vehicles.find((v) => v.id === +body.vehicleId);
  if (!vehicle) return fail('no such vehicle', 404);
  if (body.isVerified != null) vehicle.isVerified = String(body.isVerified);
  for (const k of ['vehicleInsurance', 'vehiclePermit', 'vehicleRegistration']) if (body[k]) Object.assign(vehicle[k], body[k]);
  return ok('vehicle checked', { vehicle });
});

// ---------------------------------------------------------------- control routes for runs and tests (no auth)
route('POST /stub/reset', () => { reset(); return ok('store reset to the seed data'); });
// the next request to an app route ("driver/login") meets a failing gateway in front of the service: a 502 HTML page, not JSON
route('POST /stub/gateway-error', ({ body }) => { db.gatewayErrors.add(String(body.path || '')); return ok(`the next ${body.path} meets a gateway error`); });
route('GET /stub/state', () => ok('state', {
  drivers: db.drivers.map(({ password, ...d }) => ({ ...d, sessions: [...db.tokens.values()].filter((id) => id === d.id).length })),
  trips: db.trips, vehicles: db.vehicles, appVersions: Object.values(db.appVersions), connectedSockets: Object.keys(io.sockets.connected), socketLog: db.socketLog,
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
// ---------------------------------------------------------------- trips: a rider's request comes through a control route,
// the rest answers what the driver sends. Status: 0 requested, 1 accepted, 2 cancelled by the driver, 3 by the rider,
// 4 started, 5 finished. The fare: a base fare and a rate per km of the straight distance from pickup to drop.
const FARE = { base: 50, perKm: 12 };
const round2 = (x) => Math.round(x * 100) / 100;
function distanceKm(a, b) {
  const rad = (d) => (d * Math.PI) / 180, h = Math.sin(rad(b.lat - a.lat) / 2) ** 2
    + Math.cos(rad(a.lat)) * Math.cos(rad(b.lat)) * Math.sin(rad(b.lng - a.lng) / 2) ** 2;
  return 2 * 6371 * Math.asin(Math.sqrt(h));
}
const findTrip = (id) => db.trips.find((t) => t.id === +id);
// what the driver gets of a trip: all but the rider's OTP, which the rider tells the driver
const onGoing = (driver) => db.trips.filter((t) => t.driverId === driver.id && (t.status === 1 || t.status === 4)).map(({ otp, ...t }) => t);
const tripsOf = (driver) => ({ en: 'TRIP_AVAILABLE', data: { trips: onGoing(driver) } });
const place = (p, addressType) => ({ addressType, address: String(p.address || ''), lat: +p.lat, lng: +p.lng });

route('POST /stub/trip-request', ({ body }) => {
  const driver = findDriver(body);
  if (!driver) return fail('no such driver', 404);
  if (!body.pickup || !body.drop || [body.pickup.lat, body.pickup.lng, body.drop.lat, body.drop.lng].some((x) => isNaN(+x))) {
    return fail('pickup and drop need lat and lng', 400);
  }
  const rider = { id: 1000 + db.trips.length + 1, firstName: 'Rider', lastName: '', mobileNumber: '', ...(body.rider || {}) };
  const id = db.trips.length + 1;
  const trip = { id, riderId: rider.id, driverId: null, requestedDriverId: driver.id, status: 0, isReturnTrip: 0, tripType: 1,
    otp: String(crypto.randomInt(1000, 10000)), rider, tripAddress: [place(body.pickup, 1), place(body.drop, 2)], createdAt: new Date().toISOString() };
  db.trips.push(trip);
  emitTo(driver, { en: 'TRIP_REQUEST', msg: 'New trip request', data: { tripId: id, riderId: rider.id, isReturnTrip: 0, tripAddress: trip.tripAddress } });
  return ok('trip requested', trip); // the rider's OTP is in it, as the rider would tell it to the driver
});
route('POST /stub/rider-cancel', ({ body }) => {
  const trip = findTrip(body.tripId), driver = trip && db.drivers.find((d) => d.id === trip.driverId);
  if (!trip || trip.status === 5) return fail('no such trip on the way', 404);
  trip.status = 3;
  if (driver) emitTo(driver, { en: 'TRIP_CANCELLED', msg: 'The rider cancelled the trip', data: { tripId: trip.id } });
  return ok('trip cancelled by the rider', trip);
});

// outstation trips: a rider's scheduled trip offered to a driver comes through a control route; the driver's list holds the
// offers still open to them; accepting makes the trip the driver's (status 1), rejecting takes it off the driver's list
const outStationOffers = (driver) => db.trips.filter((t) => t.tripSchedule && t.status === 0 && t.requestedDriverId === driver.id);
route('POST /stub/outstation-offer', ({ body }) => {
  const driver = findDriver(body);
  if (!driver) return fail('no such driver', 404);
  if (!body.pickup || !body.drop || [body.pickup.lat, body.pickup.lng, body.drop.lat, body.drop.lng].some((x) => isNaN(+x))) {
    return fail('pickup and drop need lat and lng', 400);
  }
  if (!String(body.tripSchedule || '').trim()) return fail('tripSchedule (the pickup time) is required', 400);
  const rider = { id: 1000 + db.trips.length + 1, firstName: 'Rider', lastName: '', mobileNumber: '', ...(body.rider || {}) };
  const id = db.trips.length + 1;
  const trip = { id, riderId: rider.id, driverId: null, requestedDriverId: driver.id, status: 0, isReturnTrip: 0, tripType: 7,
    otp: String(crypto.randomInt(1000, 10000)), rider, tripAddress: [place(body.pickup, 1), place(body.drop, 2)],
    tripSchedule: { id, tripSchedule: String(body.tripSchedule).trim() }, createdAt: new Date().toISOString() };
  db.trips.push(trip);
  return ok('outstation trip offered', trip);
});
authed('GET trip/get-out-station-list', ({ driver }) => ok('Outstation trips', outStationOffers(driver)));
authed('POST trip/accept-out-station-trip', ({ body, driver }) => {
  const trip = outStationOffers(driver).find((t) => t.id === +body.tripId);
  if (!trip) return fail('This outstation trip is no longer available');
  Object.assign(trip, { status: 1, driverId: driver.id, acceptedAt: new Date().toISOString() });
  return ok('Outstation trip accepted', trip);
});
authed('POST trip/reject-out-station-trip', ({ body, driver }) => {
  const trip = outStationOffers(driver).find((t) => t.id === +body.tripId);
  if (!trip) return fail('This outstation trip is no longer available');
  Object.assign(trip, { requestedDriverId: null, rejectedBy: driver.id });
  return ok('Outstation trip rejected');
});

authed('POST driver/add-rating', ({ body, driver }) => {
  const trip = findTrip(body.tripId), rating = +body.rating;
  if (!trip || trip.driverId !== driver.id) return fail('no such trip of yours');
  if (!(rating >= 1 && rating <= 5)) return fail('rating must be 1 to 5');
  Object.assign(trip, { riderRating: rating, riderComment: String(body.comment || '') });
  return ok('Thank you for rating the rider');
});

// trip history: the driver's finished and cancelled trips of today (no "week") or of week n back (week=1: today and the
// six days before), newest first, as TripHistoryRESP rows (dates "yyyy-MM-dd HH:mm:ss" local, totalTime in seconds, totalKm in metres)
const daysAgo = (n) => { const d = new Date(); d.setHours(0, 0, 0, 0); d.setDate(d.getDate() - n); return d; };
authed('GET driver/get-trip', ({ query, driver }) => {
  const week = query.week == null ? 0 : +query.week;
  if (!Number.isInteger(week) || week < 0) return fail('week must be a whole number from 1');
  const from = week ? daysAgo(7 * week - 1) : daysAgo(0), to = week ? daysAgo(7 * (week - 1) - 1) : daysAgo(-1);
  const when = (t) => new Date(t.endTripDateTime || t.createdAt);
  const rows = db.trips.filter((t) => t.driverId === driver.id && [2, 3, 5].includes(t.status) && when(t) >= from && when(t) < to)
    .sort((a, b) => when(b) - when(a))
    .map((t) => ({ id: t.id, tripId: t.id, totalPrice: t.totalPrice || 0, totalTime: Math.round((t.totalTime || 0) / 1000), totalKm: Math.round((t.totalKm || 0) * 1000),
      rider: t.rider, trip: { id: t.id, status: t.status, startTripDateTime: localStamp(t.startTripDateTime), endTripDateTime: localStamp(t.endTripDateTime),
        paymentType: 1, corporate: null } }));
  return ok(week ? 'Weekly trips' : 'Today\'s trips', { driverRide: { count: rows.length, rows } });
});

// the riders' ratings of the driver (kept on the trips) and the overall rating, their mean; the ratings newest first, in the
// order they were given (two can share a millisecond)
let ratingsGiven = 0;
const ratedTrips = (driver) => db.trips.filter((t) => t.driverId === driver.id && t.driverRating != null);
authed('GET driver/get-rating', ({ driver }) => ok('Driver rating', {
  rating: { driverRating: String(driver.driverRating) },
  driverRating: ratedTrips(driver).sort((a, b) => b.driverRatedOrder - a.driverRatedOrder)
    .map((t) => ({ id: t.id, rating: t.driverRating, comment: t.driverComment, createdAt: t.driverRatedAt, rider: t.rider })),
}));

// earnings and the pass book: worked out from the driver's finished trips (status 5), by the day the trip ended
// (the server's local time, as "yyyy-MM-dd HH:mm:ss"); the service keeps a plain commission of each fare.
const COMMISSION = 0.10, PASS_BOOK_PAGE = 10;
const pad2 = (n) => String(n).padStart(2, '0');
const localStamp = (iso) => { if (!iso) return null; const d = new Date(iso); return `${d.getFullYear()}-${pad2(d.getMonth() + 1)}-${pad2(d.getDate())} ${pad2(d.getHours())}:${pad2(d.getMinutes())}:${pad2(d.getSeconds())}`; };
const finishedTrips = (driver) => db.trips.filter((t) => t.driverId === driver.id && t.status === 5)
  .sort((a, b) => new Date(b.endTripDateTime) - new Date(a.endTripDateTime));
const dayOf = (t) => localStamp(t.endTripDateTime).slice(0, 10);
const commissionOf = (t) => round2(t.totalPrice * COMMISSION);
const ymd = (s) => { const m = /^(\d{2})-(\d{2})-(\d{4})$/.exec(String(s || '').trim()); return m && `${m[3]}-${m[2]}-${m[1]}`; }; // "dd-MM-yyyy"

// MyEarnings: the trips that ended from startDate to endDate (both "dd-MM-yyyy", inclusive); totalKm in metres, totalTime in seconds
authed('POST driver/get-earning', ({ body, driver }) => {
  const from = ymd(body.startDate), to = ymd(body.endDate);
  if (!from || !to) return fail('startDate and endDate are required as dd-MM-yyyy', 400);
  const rows = finishedTrips(driver).filter((t) => dayOf(t) >= from && dayOf(t) <= to).reverse()
    .map((t) => ({ id: t.id, tripId: t.id, endTrip: localStamp(t.endTripDateTime), totalPrice: t.totalPrice,
      totalKm: Math.round(t.totalKm * 1000), totalTime: Math.round(t.totalTime / 1000) }));
  return ok('Earnings', { driverEarning: { count: rows.length, rows } });
});

// DriverPayout: one row per day with trips, newest first: the fares, the commission and what the driver keeps
authed('GET driver/pass-book', ({ driver }) => {
  const days = new Map();
  for (const t of finishedTrips(driver)) {
    const date = dayOf(t);
    if (!days.has(date)) days.set(date, { date, fare: 0, commission: 0 });
    const day = days.get(date);
    day.fare = round2(day.fare + t.totalPrice);
    day.commission = round2(day.commission + commissionOf(t));
  }
  return ok('Pass book', { allPaymentData: [...days.values()].map((d) => ({ ...d, earning: round2(d.fare - d.commission) })) });
});

// DriverPayoutDetailsActivity: the trips of one day ("yyyy-MM-dd"), newest first; offset is the page number
// (PASS_BOOK_PAGE rows a page), count the day's number of trips
authed('GET driver/pass-book-date', ({ query, driver }) => {
  if (!/^\d{4}-\d{2}-\d{2}$/.test(query.date || '')) return fail('date is required as yyyy-MM-dd', 400);
  const trips = finishedTrips(driver).filter((t) => dayOf(t) === query.date), page = Math.max(0, +query.offset || 0);
  const passBook = trips.slice(page * PASS_BOOK_PAGE, (page + 1) * PASS_BOOK_PAGE).map((t) => ({ id: t.id, tripId: t.id,
    endTrip: localStamp(t.endTripDateTime), totalPrice: t.totalPrice, commissionAmount: commissionOf(t),
    trip: { id: t.id, paymentType: t.paymentType || 1, tripAddress: t.tripAddress } }));
  return ok('Pass book of ' + query.date, { count: trips.length, passBook });
});

// control routes: a trip the driver finished, as the service records it after a ride (pickup, drop (none for a ride
// without one: 0 km), rider, when it started and ended: by default it ended now and took `minutes`, 20), the fare as END_TRIP works it out; a rider's
// rating of the driver for a finished trip
route('POST /stub/finished-trip', ({ body }) => {
  const driver = findDriver(body), end = new Date(body.endTripDateTime || Date.now());
  const start = new Date(body.startTripDateTime || end - (+body.minutes || 20) * 60000);
  if (!driver) return fail('no such driver', 404);
  if (!body.pickup || [body.pickup, body.drop || body.pickup].some((p) => isNaN(+p.lat) || isNaN(+p.lng))) {
    return fail('pickup and drop need lat and lng', 400);
  }
  if (isNaN(start) || isNaN(end) || start > end) return fail('startTripDateTime and endTripDateTime must be dates, the start first', 400);
  const id = db.trips.length + 1, rider = { id: 1000 + id, firstName: 'Rider', lastName: '', mobileNumber: '', ...(body.rider || {}) };
  const tripAddress = [place(body.pickup, 1), ...(body.drop ? [place(body.drop, 2)] : [])];
  const km = body.drop ? round2(distanceKm(tripAddress[0], tripAddress[1])) : 0;
  const trip = { id, riderId: rider.id, driverId: driver.id, requestedDriverId: driver.id, status: 5, isReturnTrip: 0, tripType: 1, paymentType: 1,
    rider, tripAddress, createdAt: start.toISOString(), acceptedAt: start.toISOString(), startTripDateTime: start.toISOString(),
    endTripDateTime: end.toISOString(), totalKm: km, totalPrice: round2(FARE.base + FARE.perKm * km), totalTime: end - start };
  db.trips.push(trip);
  return ok('finished trip recorded', trip);
});
route('POST /stub/rate-driver', ({ body }) => {
  const trip = findTrip(body.tripId), rating = +body.rating, driver = trip && db.drivers.find((d) => d.id === trip.driverId);
  if (!trip || trip.status !== 5 || !driver) return fail('no such finished trip', 404);
  if (!(rating >= 1 && rating <= 5)) return fail('rating must be 1 to 5', 400);
  Object.assign(trip, { driverRating: rating, driverComment: String(body.comment || ''), driverRatedAt: new Date().toISOString(), driverRatedOrder: ++ratingsGiven });
  const ratings = ratedTrips(driver).map((t) => t.driverRating);
  driver.driverRating = round2(ratings.reduce((a, b) => a + b, 0) / ratings.length);
  return ok('driver rated', { tripId: trip.id, driverRating: driver.driverRating });
});

// an outstation trip (tripType 7) adds to its fare what its times give: the waiting from the scheduled pickup (or the
// acceptance, when later) to the start, a night allowance when any of it ran from 22:00 to 06:00 (the server's local time)
// and a driver allowance for each day it ran on
const OUTSTATION = { waitingPerMinute: 2, nightAllowance: 250, perDay: 300 };
function outstationCharges(trip, start, end) {
  const scheduled = new Date(trip.tripSchedule.tripSchedule.replace(' ', 'T'));
  const waitFrom = Math.max(new Date(trip.acceptedAt), isNaN(scheduled) ? 0 : scheduled);
  const midnight = (t) => new Date(t).setHours(0, 0, 0, 0), days = Math.round((midnight(end) - midnight(start)) / 86400000) + 1;
  let night = false; // the nights from the evening before the start to the evening of the end
  for (let d = 0; d <= days; d++) {
    const dusk = new Date(midnight(start)).setHours(24 * (d - 1) + 22), dawn = dusk + 8 * 3600000;
    if (dusk < end && dawn > start) night = true;
  }
  return { waitingPrice: Math.max(0, Math.floor((start - waitFrom) / 60000)) * OUTSTATION.waitingPerMinute,
    nightAllowance: night ? OUTSTATION.nightAllowance : 0, driverAllowance: days * OUTSTATION.perDay };
}

// handlers by event name: ({socket, driver, data, msg})
const socketEvents = {
  PONG: ({ driver }) => { if (driver) driver.lastPongAt = new Date().toISOString(); },
  UPDATE_DRIVER_LOCATION: ({ driver, data }) => {
    if (driver && !isNaN(+data.lat) && !isNaN(+data.lng)) Object.assign(driver, { lat: +data.lat, long: +data.lng, angle: +data.angle || 0 });
  },
  TRIP_REQUEST_ACCEPTED: ({ socket, driver, data }) => {
    const trip = findTrip(data.tripId);
    if (!driver || !trip || trip.status !== 0 || trip.requestedDriverId !== driver.id) {
      return socket.emit('res', { en: 'TRIP_CANCELLED', msg: 'This trip is no longer available', data: { tripId: data.tripId } });
    }
    Object.assign(trip, { status: 1, driverId: driver.id, acceptedAt: new Date().toISOString() });
    socket.emit('res', tripsOf(driver));
  },
  START_TRIP_BY_DRIVER: ({ socket, driver, data }) => {
    const trip = findTrip(data.tripId);
    if (!driver || !trip || trip.driverId !== driver.id || trip.status !== 1) {
      return socket.emit('res', { en: 'OTP_STATUS', data: { status: false, msg: 'This trip cannot be started', tripId: data.tripId } });
    }
    if (String(data.otp) !== trip.otp) return socket.emit('res', { en: 'OTP_STATUS', data: { status: false, msg: 'Invalid OTP', tripId: trip.id } });
    Object.assign(trip, { status: 4, startTripDateTime: new Date().toISOString() });
    socket.emit('res', { en: 'OTP_STATUS', data: { status: true, msg: 'Trip started', tripId: trip.id } });
  },
  END_TRIP: ({ socket, driver, data }) => {
    const trip = findTrip(data.tripId);
    if (!driver || !trip || trip.driverId !== driver.id || trip.status !== 4) return;
    const [from, to] = trip.tripAddress, km = round2(distanceKm(from, to)), fare = round2(FARE.base + FARE.perKm * km);
    const end = new Date(), extra = trip.tripType === 7 ? outstationCharges(trip, new Date(trip.startTripDateTime), end) : {};
    const total = round2(fare + Object.values(extra).reduce((a, b) => a + b, 0));
    Object.assign(trip, { status: 5, endTripDateTime: end.toISOString(), totalKm: km, totalPrice: total,
      totalTime: end - new Date(trip.startTripDateTime), ...extra });
    socket.emit('res', { en: 'TRIP_ENDED', data: { tripId: trip.id, driverId: driver.id, rider_name: `${trip.rider.firstName} ${trip.rider.lastName}`.trim(),
      total_fare: total, trip_fare: fare, tolls: 0, discount: 0, total_km: km, walletAmount: 0, cashAmount: total, tripType: trip.tripType, ...extra } });
  },
  CANCEL_TRIP_BY_DRIVER: ({ socket, driver, data }) => {
    const trip = findTrip(data.tripId);
    if (!driver || !trip || trip.driverId !== driver.id || trip.status !== 1) return;
    trip.status = 2;
    socket.emit('res', tripsOf(driver));
  },
};

// ---------------------------------------------------------------- Google's directions web service (Home's route line), on its own
// port (STUB_GOOGLE_PORT, 443): a straight route between the two points, in Google's encoded polyline format
function encodePolyline(points) {
  let out = '', last = [0, 0];
  for (const pt of points) {
    pt.map((v) => Math.round(v * 1e5)).forEach((v, i) => {
      let d = v - last[i], n = d < 0 ? ~(d << 1) : d << 1;
      last[i] = v;
      while (n >= 0x20) { out += String.fromCharCode((0x20 | (n & 0x1f)) + 63); n >>= 5; }
      out += String.fromCharCode(n + 63);
    });
  }
  return out;
}
route('GET /maps/api/directions/json', ({ query }) => {
  const [o, d] = [query.origin, query.destination].map((s) => String(s || '').split(',').map(Number));
  if (o.length !== 2 || d.length !== 2 || [...o, ...d].some(isNaN)) return { status: 'INVALID_REQUEST', routes: [] };
  return { status: 'OK', routes: [{ overview_polyline: { points: encodePolyline([o, d]) } }] };
});

const tls = { pfx, passphrase: process.env.STUB_PASS || 'changeit' };
const server = https.createServer(tls, serve);
function serve(req, res) {
  const chunks = [];
  req.on('data', (c) => chunks.push(c)).on('end', () => {
    let out;
    try { out = handle(req, Buffer.concat(chunks)); } catch (e) { console.error(e); out = fail('stub error: ' + e.message, 500); }
    if (!(out instanceof Reply)) out = new Reply(200, out);
    console.log('rest', req.method, req.url, '->', out.code);
    res.writeHead(out.code, { 'Content-Type': out.type || 'application/json; charset=utf-8' });
    res.end(out.type ? out.body : JSON.stringify(out.body));
  });
}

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
https.createServer(tls, serve).on('error', (e) => console.error('stub error (directions):', e.message))
  .listen(+(process.env.STUB_GOOGLE_PORT || 443), '127.0.0.1');
server.listen(port, '127.0.0.1', () => console.log('stub listening on https://127.0.0.1:' + server.address().port));
