// Stand-in for an Appium server and the Android devices it drives: no device, emulator or SDK
// can run on these machines. java-client's AppiumDriverLocalService starts it as
// `node main.js --port P --address A` (APPIUM_BINARY_PATH points here) and waits for
// GET /wd/hub/status. It plays the devices of devices.json; the launched app shows one scrollable
// list of rows (a name and an add button each), as many rows at a time as fit the screen.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const crypto = require('crypto');

const arg = (name, dflt) => { const i = process.argv.indexOf(name); return i > 0 ? process.argv[i + 1] : dflt; };
const port = Number(arg('--port', 4723));
const address = arg('--address', '0.0.0.0');
const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'devices.json'), 'utf8'));
const list = data.list;
const installed = {};
for (const [name, device] of Object.entries(data.devices)) installed[name] = new Set(device.packages);
const sessions = {};
const ELEMENT = 'element-6066-11e4-a52e-4f735466cecf';

class Failure extends Error {
  constructor(status, error, message) { super(message); this.status = status; this.error = error; }
}
const serverError = (message) => new Failure(500, 'unknown error',
  'An unknown server-side error occurred while processing the command. Original error: ' + message);
const noElement = () => new Failure(404, 'no such element',
  'An element could not be located on the page using the given search parameters.');

function newSession(body) {
  const w3c = body.capabilities || {};
  const merged = Object.assign({}, body.desiredCapabilities, w3c.alwaysMatch, (w3c.firstMatch || [])[0]);
  const caps = {};
  for (const [key, value] of Object.entries(merged)) caps[key.replace(/^appium:/, '')] = value;
  const device = data.devices[caps.deviceName];
  if (!device) throw serverError(`Could not find a connected Android device named '${caps.deviceName}'`);
  const automation = String(caps.automationName || 'UiAutomator2');
  if (/^uiautomator2$/i.test(automation) && parseFloat(device.platformVersion) <= 5.0) {
    throw serverError(`UiAutomator2 does not support Android ${device.platformVersion}; use UiAutomator1`);
  }
  if (caps.app) {
    if (!fs.existsSync(caps.app)) throw serverError(`The application at '${caps.app}' does not exist or is not accessible`);
    const pkg = data.apks[path.basename(caps.app)];
    if (!pkg) throw serverError(`Could not read the package name of '${caps.app}'`);
    installed[caps.deviceName].add(pkg);
  } else if (caps.appPackage && !installed[caps.deviceName].has(caps.appPackage)) {
    throw serverError(`The application '${caps.appPackage}' is not installed on the device`);
  }
  const sessionId = crypto.randomUUID();
  const capabilities = { platformName: 'Android', platformVersion: device.platformVersion,
    deviceName: caps.deviceName, automationName: automation };
  if (caps.udid) capabilities.udid = caps.udid;
  sessions[sessionId] = { name: caps.deviceName, device, offset: 0, clicked: new Set() };
  return { sessionId, capabilities };
}

// Rows that fit the screen, and the furthest the list can scroll.
const visible = (s) => Math.min(Math.floor(s.device.screen.height / list.rowHeight), list.rows.length);
const maxOffset = (s) => list.rows.length - visible(s);
const scrollTo = (s, offset) => { s.offset = Math.max(0, Math.min(maxOffset(s), offset)); };
const element = (kind, slot) => ({ [ELEMENT]: `${kind}-${slot}`, ELEMENT: `${kind}-${slot}` });

function find(s, using, value) {
  if (using === 'id' && (value === list.nameId || value === list.buttonId)) {
    const kind = value === list.nameId ? 'name' : 'button';
    return [...Array(visible(s)).keys()].map((slot) => element(kind, slot));
  }
  const text = using === '-android uiautomator' && /text\("((?:[^"\\]|\\.)*)"\)/.exec(value);
  if (text) {
    const row = list.rows.indexOf(text[1]);
    if (/scrollIntoView/.test(value)) scrollTo(s, row < 0 ? maxOffset(s) : row < s.offset ? row : Math.max(s.offset, row - visible(s) + 1));
    if (row >= s.offset && row < s.offset + visible(s)) return [element('name', row - s.offset)];
  }
  return [];
}

function elementCommand(s, id, command, method) {
  const [kind, slot] = id.split('-');
  const row = s.offset + Number(slot);
  const text = kind === 'name' ? list.rows[row] : list.buttonText;
  if (method === 'POST' && command === 'click') { s.clicked.add(kind + row); return null; }
  if (command === 'text') return text;
  if (command === 'displayed') return Number(slot) < visible(s);
  const attribute = /^attribute\/(.+)$/.exec(command);
  if (attribute) {
    const values = { text, selected: String(s.clicked.has(kind + row)), displayed: 'true',
      'resource-id': kind === 'name' ? list.nameId : list.buttonId };
    return attribute[1] in values ? values[attribute[1]] : null;
  }
  throw new Failure(404, 'unknown command', `Element command ${method} ${command} is not supported`);
}

// A vertical drag scrolls the list by the dragged distance in whole rows; a sideways one moves nothing.
function perform(s, actions) {
  const points = actions.filter((a) => a.action === 'press' || a.action === 'moveTo').map((a) => a.options);
  if (points.length < 2) return;
  const dx = points[points.length - 1].x - points[0].x;
  const dy = points[points.length - 1].y - points[0].y;
  if (Math.abs(dy) > Math.abs(dx)) scrollTo(s, s.offset + Math.trunc(-dy / list.rowHeight));
}

function chunk(type, body) {
  const length = Buffer.alloc(4); length.writeUInt32BE(body.length);
  const crc = Buffer.alloc(4); crc.writeUInt32BE(zlib.crc32(Buffer.concat([Buffer.from(type), body])));
  return Buffer.concat([length, Buffer.from(type), body, crc]);
}
// A blank (white) PNG of the screen's size.
function screenshot({ width, height }) {
  const header = Buffer.alloc(13);
  header.writeUInt32BE(width, 0); header.writeUInt32BE(height, 4);
  header[8] = 8; header[9] = 2;
  const row = Buffer.alloc(1 + width * 3, 255); row[0] = 0;
  const pixels = zlib.deflateSync(Buffer.concat(Array(height).fill(row)));
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', header),
    chunk('IDAT', pixels), chunk('IEND', Buffer.alloc(0))]).toString('base64');
}

function route(method, url, body) {
  if (method === 'GET' && url === '/status') return { ready: true, message: 'Appium stand-in is ready' };
  if (method === 'POST' && url === '/session') return newSession(body);
  const match = /^\/session\/([^/]+)(?:\/(.*))?$/.exec(url);
  const s = match && sessions[match[1]];
  if (!s) throw new Failure(404, 'invalid session id', `The session ${match ? match[1] : ''} is not known`);
  const command = match[2] || '';
  if (method === 'DELETE' && command === '') { delete sessions[match[1]]; return null; }
  if (method === 'POST' && command === 'timeouts') return null;
  if (method === 'GET' && command === 'window/rect') return Object.assign({ x: 0, y: 0 }, s.device.screen);
  if (method === 'GET' && command === 'screenshot') return screenshot(s.device.screen);
  if (method === 'POST' && command === 'appium/device/app_installed') return installed[s.name].has(body.bundleId);
  if (method === 'POST' && command === 'touch/perform') { perform(s, body.actions || []); return null; }
  if (method === 'POST' && (command === 'element' || command === 'elements')) {
    const found = find(s, body.using, body.value);
    if (command === 'elements') return found;
    if (!found.length) throw noElement();
    return found[0];
  }
  const el = /^element\/([^/]+)\/(.+)$/.exec(command);
  if (el) return elementCommand(s, el[1], el[2], method);
  throw new Failure(404, 'unknown command', `${method} ${url} is not supported by the Appium stand-in`);
}

http.createServer((req, res) => {
  let raw = '';
  req.on('data', (part) => { raw += part; });
  req.on('end', () => {
    const url = req.url.replace(/^\/wd\/hub/, '').replace(/\/$/, '');
    let status = 200, value;
    try {
      value = route(req.method, url, raw ? JSON.parse(raw) : {});
    } catch (e) {
      status = e.status || 500;
      value = { error: e.error || 'unknown error', message: e.message, stacktrace: '' };
    }
    console.log(`[stand-in] ${req.method} ${req.url} ${status}`);
    res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify({ value: value === undefined ? null : value }));
  });
}).listen(port, address, () => console.log(`Appium stand-in listening on http://${address}:${port}/wd/hub`));
