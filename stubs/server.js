// Stand-in of the DAM server (under /dx/api/...) and of the MERN config service (under /mern/...),
// which can't be had here: one HTTPS process on 127.0.0.1:8443, state in memory. Started by stubs/start.
'use strict';
const https = require('https');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const here = __dirname;
const configs = JSON.parse(fs.readFileSync(path.join(here, 'configs.json'), 'utf8'));
const properties = {};
for (const line of fs.readFileSync(path.join(here, 'server.properties'), 'utf8').split('\n')) {
  const m = line.match(/^\s*([^#=\s][^=]*?)\s*=\s*(.*?)\s*$/);
  if (m) properties[m[1]] = m[2];
}

const users = { 'dam.user': '<PASSWORD>', 'demo.user': '<DAM_PASSWORD>' };
const sessions = new Set();
const collections = new Map(); // id -> {id, name, uniqueName, description, parentid}
const renditions = new Map(); // "cid/iid/rid" -> {type, bytes}
for (const [id, uniqueName] of [
  ['1a9e1de3-59ef-4ffd-bb30-21cea33be027', 'AWA_Customers'],
  ['abf09273-f87b-412a-99b0-89b85a1d721f', 'AWA_Fleet'],
  ['6583386d-f4f3-40b2-8c1c-5e8260d4cbeb', 'AWA_Thumbnails'],
]) collections.set(id, { id, name: uniqueName, uniqueName, description: uniqueName, parentid: null });

function findCollection(key) {
  if (collections.has(key)) return collections.get(key);
  for (const c of collections.values()) if (c.uniqueName === key) return c;
  return null;
}

function send(res, status, body, type = 'application/json') {
  const data = Buffer.isBuffer(body) ? body : Buffer.from(typeof body === 'string' ? body : JSON.stringify(body));
  res.writeHead(status, { 'Content-Type': type, 'Content-Length': data.length });
  res.end(data);
}

function hasSession(req) {
  const m = /(?:^|;\s*)dam_session=([^;]+)/.exec(req.headers.cookie || '');
  return m !== null && sessions.has(m[1]);
}

// Parts of a multipart/form-data body: [{name, filename, type, data}]
function multipart(req, body) {
  const m = /boundary=("?)([^";]+)\1/.exec(req.headers['content-type'] || '');
  if (!m) return [];
  const delimiter = Buffer.from('--' + m[2]);
  const parts = [];
  let start = body.indexOf(delimiter);
  while (start !== -1) {
    start += delimiter.length;
    if (body.slice(start, start + 2).toString() === '--') break;
    const next = body.indexOf(delimiter, start);
    if (next === -1) break;
    const part = body.slice(start + 2, next - 2); // drop the CRLF after the delimiter and before the next
    const split = part.indexOf('\r\n\r\n');
    const headers = part.slice(0, split).toString();
    const name = /name="([^"]*)"/.exec(headers);
    const filename = /filename="([^"]*)"/.exec(headers);
    const type = /Content-Type:\s*(.+)/i.exec(headers);
    parts.push({ name: name && name[1], filename: filename && filename[1], type: type ? type[1].trim() : 'application/octet-stream', data: part.slice(split + 4) });
    start = next;
  }
  return parts;
}

function base64url(buffer) {
  return buffer.toString('base64').replace(/\+/g, '-').replace(/\//g, '_').replace(/=+$/, '');
}

// An HS256 JWT signed with the secret and not yet expired.
function validJwt(token, secret) {
  const parts = (token || '').split('.');
  if (parts.length !== 3) return false;
  const expected = base64url(crypto.createHmac('sha256', secret).update(parts[0] + '.' + parts[1]).digest());
  if (expected.length !== parts[2].length || !crypto.timingSafeEqual(Buffer.from(expected), Buffer.from(parts[2]))) return false;
  try {
    const header = JSON.parse(Buffer.from(parts[0], 'base64url').toString());
    const payload = JSON.parse(Buffer.from(parts[1], 'base64url').toString());
    return header.alg === 'HS256' && typeof payload.exp === 'number' && payload.exp > Date.now() / 1000;
  } catch (e) {
    return false;
  }
}

function json(body) {
  try { return JSON.parse(body.toString()); } catch (e) { return null; }
}

function handle(req, res, body) {
  const p = new URL(req.url, 'https://localhost').pathname;

  if (req.method === 'POST' && p === '/dx/api/core/v1/auth/login') {
    const login = json(body) || {};
    if (!users.hasOwnProperty(login.username) || users[login.username] !== login.password) return send(res, 401, { message: 'Invalid credentials' });
    const session = crypto.randomBytes(16).toString('hex');
    sessions.add(session);
    res.setHeader('set-cookie', 'dam_session=' + session + '; Path=/; HttpOnly'); // lower-case: the client reads it so
    return send(res, 200, { username: login.username });
  }

  if (req.method === 'POST' && p === '/mern/config/decrypt') {
    const bearer = /^Bearer (.+)$/.exec(req.headers.authorization || '');
    const input = json(body) || {};
    if (!bearer || !validJwt(bearer[1], properties.ALWATANEYA_APP_SECRET_APP_2)
        || input.app_key !== properties.ALWATANEYA_DEV_APP_KEY || input.app_secret !== properties.ALWATANEYA_DEV_APP_SECRET) {
      return send(res, 401, { message: 'Unauthorized' });
    }
    if (!configs.hasOwnProperty(input.config_key)) return send(res, 404, { message: 'Config not found' });
    return send(res, 200, { data: JSON.stringify(configs[input.config_key]) });
  }

  const prefix = '/dx/api/dam/v1/';
  if (!p.startsWith(prefix)) return send(res, 404, { message: 'Not found' });
  const route = p.slice(prefix.length).split('/').filter(Boolean);

  if (!hasSession(req)) return send(res, 401, { message: 'Not logged in' });

  if (route[0] !== 'collections') return send(res, 404, { message: 'Not found' });
  if (req.method === 'POST' && route.length === 1) {
    const input = json(body) || {};
    const collection = { id: crypto.randomUUID(), name: input.name, uniqueName: input.uniqueName || input.name, description: input.description, parentid: input.parentid };
    collections.set(collection.id, collection);
    return send(res, 200, collection);
  }
  const collection = route.length > 1 ? findCollection(decodeURIComponent(route[1])) : null;
  if (!collection) return send(res, 404, { message: 'Collection not found' });
  if (req.method === 'GET' && route.length === 2) return send(res, 200, collection);

  if (req.method === 'POST' && route.length === 3 && route[2] === 'items') {
    const file = multipart(req, body).find((part) => part.name === 'file');
    if (!file || file.data.length === 0) return send(res, 400, { message: 'The file is empty' });
    const iid = crypto.randomUUID();
    const rid = crypto.randomUUID();
    renditions.set([collection.id, iid, rid].join('/'), { type: file.type, bytes: Buffer.from(file.data) });
    const self = '/collections/' + collection.id + '/items/' + iid + '/renditions/' + rid;
    return send(res, 200, { id: iid, name: file.filename, collectionId: collection.id, mediaInfo: { self, mediaType: file.type, size: file.data.length } });
  }
  if (req.method === 'GET' && route.length === 6 && route[2] === 'items' && route[4] === 'renditions') {
    const rendition = renditions.get([collection.id, route[3], route[5]].join('/'));
    if (!rendition) return send(res, 404, { message: 'Rendition not found' });
    return send(res, 200, rendition.bytes, rendition.type);
  }
  return send(res, 404, { message: 'Not found' });
}

const tls = path.join(here, '.tls');
https.createServer({ pfx: fs.readFileSync(path.join(tls, 'dam.p12')), passphrase: 'changeit' }, (req, res) => {
  const chunks = [];
  req.on('data', (chunk) => chunks.push(chunk));
  req.on('end', () => {
    try {
      handle(req, res, Buffer.concat(chunks));
    } catch (e) {
      send(res, 500, { message: String(e) });
    }
  });
}).listen(8443, '127.0.0.1', () => console.log('DAM and MERN stand-in on https://localhost:8443/'));
