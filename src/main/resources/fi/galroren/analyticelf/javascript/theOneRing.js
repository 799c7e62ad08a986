// Connector of JsRingGraph. The inner ring has a segment per entry of visitData; the outer ring
// splits segment i by the numbers in actionData[i]. Each is drawn as inline SVG.
window.fi_galroren_analyticelf_javascript_JsRingGraph = function() {
    var element = this.getElement();
    var svgNs = "http://www.w3.org/2000/svg";

    function sum(values) {
        var total = 0;
        for (var i = 0; i < values.length; i++) {
            total += values[i] > 0 ? values[i] : 0;
        }
        return total;
    }

    // A point on the circle of radius r around (100, 100), 'turn' turns clockwise from the top.
    function point(r, turn) {
        var angle = 2 * Math.PI * turn;
        return (100 + r * Math.sin(angle)) + " " + (100 - r * Math.cos(angle));
    }

    // The part of the ring between radii inner and outer, from turn 'from' to turn 'to'.
    function segment(svg, ring, color, inner, outer, from, to) {
        to = Math.min(to, from + 0.99999); // an arc cannot end where it starts: a full ring
        var large = to - from > 0.5 ? 1 : 0;
        var path = document.createElementNS(svgNs, "path");
        path.setAttribute("class", ring);
        path.setAttribute("fill", color);
        path.setAttribute("d", "M " + point(outer, from)
                + " A " + outer + " " + outer + " 0 " + large + " 1 " + point(outer, to)
                + " L " + point(inner, to)
                + " A " + inner + " " + inner + " 0 " + large + " 0 " + point(inner, from) + " Z");
        svg.appendChild(path);
    }

    this.onStateChange = function() {
        var state = this.getState();
        var visits = state.visitData || [];
        var actions = state.actionData || [];
        var total = sum(visits);
        var svg = document.createElementNS(svgNs, "svg");
        svg.setAttribute("width", "200");
        svg.setAttribute("height", "200");
        var start = 0;
        for (var i = 0; total > 0 && i < visits.length; i++) {
            if (!(visits[i] > 0)) {
                continue;
            }
            var share = visits[i] / total;
            var hue = (i * 67) % 360;
            segment(svg, "inner", "hsl(" + hue + ",60%,40%)", 45, 70, start, start + share);
            var parts = actions[i] || [];
            var partsTotal = sum(parts);
            var from = start;
            for (var j = 0; partsTotal > 0 && j < parts.length; j++) {
                if (parts[j] > 0) {
                    var to = from + share * parts[j] / partsTotal;
                    segment(svg, "outer", "hsl(" + hue + ",60%," + (55 + 30 * j / parts.length) + "%)",
                            72, 95, from, to);
                    from = to;
                }
            }
            start += share;
        }
        element.innerHTML = "";
        element.appendChild(svg);
    };
};
