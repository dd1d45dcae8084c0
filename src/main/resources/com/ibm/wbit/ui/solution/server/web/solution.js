/*
 * The solution diagram page: fetches the solution's graph (GraphML) from the REST handler, draws
 * it as SVG, lets the user select and move nodes, and defines the functions the solution editor
 * runs. It reports to the editor through the browser functions solutionStatus(text) and
 * dirtyEditor(), called after the editor's own script has returned.
 */
var SVG_NS = 'http://www.w3.org/2000/svg';
var FILLS = { solution: '#f4f4f4', module: '#dbe9f7', project: '#eeeeee',
		note: '#fff6a8', component: '#ffffff', 'export': '#cfe8cf', 'import': '#f5d9b8' };
var params = {}, nodes = [], edges = [], selected = [], lastFound = -1, dirty = false, noteCount = 0;
location.search.substring(1).split('&').forEach(function (pair) {
	var eq = pair.indexOf('=');
	if (eq > 0) {
		params[pair.substring(0, eq)] = decodeURIComponent(pair.substring(eq + 1).replace(/\+/g, ' '));
	}
});
var highContrast = params.hc == 'true' ? { fg: '#' + params.fgColor, bg: '#' + params.bgColor } : null;

function tell(text) {
	setTimeout(function () { if (window.solutionStatus) { solutionStatus(text); } }, 0);
}

function changed() {
	setTimeout(function () { if (window.dirtyEditor) { dirtyEditor(); } }, 0);
}

function request(method, query, body, done) {
	var xhr = new XMLHttpRequest();
	xhr.open(method, params.url + '?appName=' + encodeURIComponent(params.appName) + query);
	xhr.onload = function () { if (done && xhr.status == 200) { done(xhr.responseXML); } };
	xhr.send(body);
}

function data(element, key) {
	for (var child = element.firstElementChild; child; child = child.nextElementSibling) {
		if (child.getAttribute('key') == key) {
			return child;
		}
	}
	return null;
}

function text(element, key) {
	var found = data(element, key);
	return found ? found.textContent : '';
}

function loadGraph(keep) {
	request('GET', '', null, function (xml) {
		var old = {};
		nodes.forEach(function (node) { old[node.url] = node; });
		nodes = [];
		edges = [];
		var byId = {};
		Array.prototype.forEach.call(xml.getElementsByTagName('node'), function (element) {
			var style = data(element, 'NodeStyle'), label = data(element, 'NodeLabels');
			style = style ? style.firstElementChild : null;
			label = label ? label.firstElementChild : null;
			var node = { id: element.getAttribute('id'), url: text(element, 'node-2-nodeurl'),
				x: +element.getAttribute('x'), y: +element.getAttribute('y'), w: +element.getAttribute('width'), h: +element.getAttribute('height'),
				kind: style ? style.getAttribute('kind') : '', color: style ? style.getAttribute('color') : null,
				title: style ? style.getAttribute('title') : null, description: style ? style.getAttribute('description') : null,
				label: label ? label.getAttribute('text') : style && style.getAttribute('label') || '', children: text(element, 'groupNode-2-containingNode').split(',') };
			var before = keep ? old[node.url] : null;
			if (before) {
				node.x = before.x; node.y = before.y; node.color = before.color;
			}
			byId[node.id] = node;
			nodes.push(node);
		});
		if (keep) {
			nodes.forEach(function (node) { delete old[node.url]; });
			for (var url in old) {
				if (old[url].kind == 'note') {
					nodes.push(old[url]);
				}
			}
		}
		nodes.forEach(function (node) {
			node.children = node.children.map(function (id) { return byId[id]; }).filter(Boolean);
		});
		Array.prototype.forEach.call(xml.getElementsByTagName('edge'), function (element) {
			var style = data(element, 'EdgeStyle');
			edges.push({ source: byId[element.getAttribute('source')], target: byId[element.getAttribute('target')],
				kind: style && style.firstElementChild ? style.firstElementChild.getAttribute('kind') : 'line' });
		});
		// the reloaded nodes are new objects: the selection carries over by URL
		selected = nodesWithURLs(urls(selected));
		draw();
		fitContent();
		window.solutionGraphLoaded = true;
	});
}

function draw() {
	var svg = document.getElementById('diagram');
	while (svg.firstChild) {
		svg.removeChild(svg.firstChild);
	}
	var fg = highContrast ? highContrast.fg : '#404040';
	svg.style.background = highContrast ? highContrast.bg : '#ffffff';
	nodes.forEach(function (node) {
		var group = document.createElementNS(SVG_NS, 'g');
		var rect = document.createElementNS(SVG_NS, 'rect');
		var attributes = { x: node.x, y: node.y, width: node.w, height: node.h, rx: 4, stroke: fg,
			fill: highContrast ? highContrast.bg : node.color ? '#' + node.color.replace('#', '') : FILLS[node.kind] || '#ffffff' };
		for (var name in attributes) {
			rect.setAttribute(name, attributes[name]);
		}
		group.appendChild(rect);
		var lines = node.kind == 'note' ? [node.title, node.description] : [node.label];
		lines.forEach(function (line, i) {
			var label = document.createElementNS(SVG_NS, 'text');
			label.setAttribute('x', node.x + 6);
			label.setAttribute('y', node.y + 16 + 16 * i);
			label.setAttribute('fill', fg);
			label.textContent = line || '';
			group.appendChild(label);
		});
		if (selected.indexOf(node) >= 0) {
			group.setAttribute('class', 'selected');
		}
		group.addEventListener('mousedown', function (event) { startDrag(node, event); });
		svg.appendChild(group);
	});
	edges.forEach(function (edge) {
		if (!edge.source || !edge.target) {
			return;
		}
		var line = document.createElementNS(SVG_NS, 'line');
		var points = { x1: edge.source.x + edge.source.w / 2, y1: edge.source.y + edge.source.h / 2,
			x2: edge.target.x + edge.target.w / 2, y2: edge.target.y + edge.target.h / 2 };
		for (var name in points) {
			line.setAttribute(name, points[name]);
		}
		line.setAttribute('stroke', fg);
		line.setAttribute('stroke-dasharray', edge.kind == 'dashed' ? '8,4' : edge.kind == 'dotted' ? '2,3' : 'none');
		svg.appendChild(line);
	});
	svg.onmousedown = function (event) {
		if (event.target == svg) {
			select([]);
		}
	};
}

function select(list) {
	selected = list;
	draw();
	tell('SelectionChanged#' + urls(selected).join(';'));
}

/** The project a project node stands for ("project:/P"), or null for any other node. */
function projectName(node) {
	var project = /^project:\/([^\/]+)$/.exec(node.url);
	return project ? project[1] : null;
}

function nodesWithURLs(wanted) {
	return nodes.filter(function (node) { return wanted.indexOf(node.url) >= 0; });
}

function urls(list) {
	return list.map(function (node) { return node.url; }).filter(Boolean);
}

function withChildren(node, list) {
	if (list.indexOf(node) < 0) {
		list.push(node);
		node.children.forEach(function (child) { withChildren(child, list); });
	}
	return list;
}

function startDrag(node, event) {
	event.stopPropagation();
	if (event.shiftKey) {
		select(selected.indexOf(node) >= 0 ? selected.filter(function (other) { return other != node; }) : selected.concat([node]));
		return;
	}
	if (selected.indexOf(node) < 0) {
		select([node]);
	}
	var svg = document.getElementById('diagram'), scale = svg.viewBox.baseVal.width / svg.clientWidth || 1;
	var moving = withChildren(node, []), startX = event.clientX, startY = event.clientY, moved = false;
	svg.onmousemove = function (move) {
		var dx = (move.clientX - startX) * scale, dy = (move.clientY - startY) * scale;
		startX = move.clientX;
		startY = move.clientY;
		moving.forEach(function (each) { each.x += dx; each.y += dy; });
		moved = true;
		draw();
	};
	svg.onmouseup = function () {
		svg.onmousemove = svg.onmouseup = null;
		if (moved) {
			changed();
		}
	};
}

function fitContent() {
	var svg = document.getElementById('diagram');
	if (nodes.length == 0) {
		return;
	}
	var left = Math.min.apply(null, nodes.map(function (n) { return n.x; })), top = Math.min.apply(null, nodes.map(function (n) { return n.y; }));
	var right = Math.max.apply(null, nodes.map(function (n) { return n.x + n.w; })), bottom = Math.max.apply(null, nodes.map(function (n) { return n.y + n.h; }));
	svg.setAttribute('viewBox', [left - 20, top - 20, right - left + 40, bottom - top + 40].join(' '));
}

function saveGraphToFile() {
	var doc = document.implementation.createDocument(null, 'graphml', null);
	nodes.forEach(function (node) {
		var element = doc.createElement('node');
		element.setAttribute('url', node.url);
		element.setAttribute('x', node.x);
		element.setAttribute('y', node.y);
		if (node.kind == 'note') {
			element.setAttribute('note', 'true');
			element.setAttribute('title', node.title || '');
			element.setAttribute('description', node.description || '');
		} else if (node.color) {
			element.setAttribute('color', node.color);
		}
		doc.documentElement.appendChild(element);
	});
	request('POST', '', new XMLSerializer().serializeToString(doc));
	dirty = false;
}

function find(text, caseSensitive, wrap, backwards) {
	var matches = function (node) {
		return caseSensitive == 'true' ? node.label.indexOf(text) >= 0 : node.label.toLowerCase().indexOf(text.toLowerCase()) >= 0;
	};
	var step = backwards == 'true' ? -1 : 1, message = 'String not found';
	for (var i = 1; i <= nodes.length; i++) {
		var index = lastFound + step * i;
		if (wrap != 'true' && (index < 0 || index >= nodes.length)) {
			break;
		}
		index = (index + nodes.length) % nodes.length;
		if (text && matches(nodes[index])) {
			message = (lastFound + step * i == index ? 'Found: ' : 'Wrapped search, found: ') + nodes[index].label;
			lastFound = index;
			select([nodes[index]]);
			break;
		}
	}
	tell('UpdateFindDialogMessage#' + message);
}

function dirtyEditorFlag() {
	dirty = true;
}

function nodeFor(id) {
	return nodes.filter(function (node) { return node.id == id || node.url == id; })[0];
}

/** Sets the text of the sticky note with this id, making the note when there is none yet. */
function changeStickyNoteText(id, title, description) {
	var note = nodeFor(id) || nodeFor('note:' + id);
	if (!note) {
		note = { id: 'note' + noteCount++, url: 'note:' + id, kind: 'note', x: 0, y: 0, w: 160, h: 100, children: [], label: '' };
		nodes.push(note);
	}
	note.title = title;
	note.description = description;
	note.label = title + ' ' + description;
	draw();
	changed();
}

function changeModuleColor(id, color) {
	var node = nodeFor(id);
	if (node) {
		node.color = color;
		draw();
		changed();
	}
}

function changeHighContrast(fg, bg, enabled) {
	highContrast = enabled == 'true' ? { fg: '#' + fg, bg: '#' + bg } : null;
	draw();
}

/** Refreshes the graph from the server, keeping what was moved or coloured here. */
function updateGraph(projects) {
	loadGraph(true);
}

/** The print dialog opens once the editor's script has returned (half a second later), so the editor does not wait on it. */
function printGraph() {
	setTimeout(function () { window.print(); }, 500);
}

/** Delete removes the selected notes, and the selected projects from the solution. */
function handleKeyPressed(key) {
	if (key != 'delete' || selected.length == 0) {
		return;
	}
	selected.forEach(function (node) {
		var project = projectName(node);
		if (project) {
			request('DELETE', '&project=' + encodeURIComponent(project));
		}
		if (project || node.kind == 'note') {
			nodes = nodes.filter(function (other) { return withChildren(node, []).indexOf(other) < 0; });
		}
	});
	edges = edges.filter(function (edge) { return nodes.indexOf(edge.source) >= 0 && nodes.indexOf(edge.target) >= 0; });
	select([]);
	changed();
}

function getSelectionFromEditor() {
	tell('GetSelectionRequest#' + urls(selected).join(';'));
}

function getVisibleProjectsFromEditor() {
	tell('GetVisibleProjects#' + nodes.map(projectName).filter(Boolean).join(';'));
}

function setSelectionFromEditor(list) {
	select(nodesWithURLs(list.split('$')));
}
