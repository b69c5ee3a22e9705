/*
 * Runs a small HTTP server on the loopback address that serves one live map page of the pipe graph
 * and two JSON endpoints the page polls. start stores the level and attaches three contexts to a
 * shared three-thread pool. stop tears both down and clears the level, and from then on the JSON
 * handlers answer 503. The page asks /api/graph for the blocks in view every 100 ms, and asks
 * /api/inventory when an inventory node is clicked. Both JSON handlers pass world access to the
 * game server thread through submit and block on get, so the HTTP worker waits while that thread
 * builds the JSON.
 */
package com.zenlatec.simplelogistics.content.pipes.pipenetwork;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenlatec.simplelogistics.SimpleLogistics;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public class PipeGraphWebServer {
    /**
     * Non-null only between a successful start and the next stop, and isRunning reads it as the
     * running flag.
     */
    private static HttpServer server;
    /**
     * Level the handlers query. start sets it and stop clears it, and a null value makes the JSON
     * handlers reply 503.
     */
    private static ServerLevel overworldLevel;
    /**
     * Kept in a field so stop can shut the pool down along with the server.
     */
    private static ExecutorService executor;

    /**
     * Binds the server and starts serving. A second call while it is running returns at once and
     * ignores the new level and port.
     */
    public static void start(ServerLevel level, int port) {
        if (server != null) return;
        overworldLevel = level;
        try {
            // Binding to the loopback address means only clients on the same machine can connect.
            // A backlog of 0 lets the system choose the queue length.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            // The "/" context matches every path not claimed by a longer /api prefix, so any
            // unknown path also receives the page.
            server.createContext("/", new HtmlHandler());
            server.createContext("/api/graph", new GraphDataHandler());
            server.createContext("/api/inventory", new InventoryDataHandler());

            // With three workers, at most three requests run at once and the rest queue. A graph
            // poll every 100 ms from each open page counts toward that.
            executor = Executors.newFixedThreadPool(3);
            server.setExecutor(executor);
            server.start();
            SimpleLogistics.LOGGER.info("\ud83c\udf10 SimpleLogistics GraphMap running at: http://localhost:{}", port);
        } catch (IOException e) {
            // If binding fails, for example because the port is taken, server stays null, so
            // isRunning reports false and start can be called again. overworldLevel has already
            // been set by then.
            SimpleLogistics.LOGGER.error("Failed to start GraphMap Server", e);
        }
    }

    public static boolean isRunning() {
        return server != null;
    }

    /**
     * Does nothing unless the server is running, so repeated calls are harmless.
     */
    public static void stop() {
        if (server != null) {
            // A delay of 0 closes the listener without waiting for exchanges still in flight.
            server.stop(0);
            if (executor != null) {
                // shutdownNow interrupts the workers. A handler blocked in get() can then get an
                // InterruptedException, which its catch-all logs before it tries to send a 500.
                executor.shutdownNow();
                executor = null;
            }
            server = null;
            // Cleared last so later requests that still reach a handler see null and get 503.
            overworldLevel = null;
            SimpleLogistics.LOGGER.info("\ud83c\udf10 SimpleLogistics GraphMap stopped.");
        }
    }

    /**
     * Serves the static map page, which does all graph drawing in the browser with the vis-network
     * library.
     */
    static class HtmlHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange t) throws IOException {
            // On the page, one block is 60 canvas units: the mouse readout divides canvas x and y
            // by 60 to get world X and Z. Each poll widens the visible area by 30 blocks on every
            // side. For example, a view centred at 0 that is 1200 units wide at scale 1 spans -600
            // to 600, which gives floor(-10)-30 = -40 and ceil(10)+30 = 40. Nodes whose id starts
            // with "INV_" open the inventory panel, and the rest of the id is sent as the pos
            // parameter. For moving items that already exist on the page, only position, title and
            // networkId are updated.
            String html = """
 <!DOCTYPE html>
 <html lang="en">
 <head>
     <meta charset="UTF-8">
     <title>Simple Logistics - Live Pipe Network</title>
     <script type="text/javascript" src="https://unpkg.com/vis-network/standalone/umd/vis-network.min.js"></script>
     <style>
         body { margin: 0; padding: 0; background: #121212; color: white; font-family: 'Segoe UI', Tahoma, Geneva, Verdana, sans-serif; overflow: hidden; }
         #header { position: absolute; top: 15px; left: 15px; z-index: 10; background: rgba(20, 20, 20, 0.85); padding: 12px 20px; border-radius: 10px; border: 1px solid #00f2ff; box-shadow: 0 0 15px rgba(0, 242, 255, 0.2); }
         #coords-display { position: absolute; bottom: 20px; left: 20px; z-index: 10; background: rgba(0, 0, 0, 0.9); padding: 10px 20px; border-radius: 6px; border: 1px solid #00f2ff; font-family: 'Courier New', monospace; color: #00f2ff; font-size: 16px; font-weight: bold; }
         #mynetwork { width: 100vw; height: 100vh; cursor: crosshair; }
         h2 { margin: 0; font-size: 20px; color: #00f2ff; text-transform: uppercase; letter-spacing: 2px; }
         p { margin: 5px 0 0; font-size: 11px; color: #888; }
 
         ::-webkit-scrollbar { width: 6px; }
         ::-webkit-scrollbar-track { background: #1a1a1a; }
         ::-webkit-scrollbar-thumb { background: #9932CC; border-radius: 3px; }
     </style>
 </head>
 <body>
     <div id="header">
         <h2>Network Monitor</h2>
     </div>
 
     <div id="coords-display">WORLD X: 0 | Z: 0</div>
 
     <div id="mynetwork"></div>
 
     <div id="invModal" style="display:none; position:absolute; top:20px; right:20px; z-index:20; background:rgba(20,20,20,0.95); padding:15px; border-radius:8px; border:1px solid #9932CC; box-shadow:0 0 15px rgba(153,50,204,0.3); max-width: 350px; max-height: 85vh; overflow-y: auto;">
         <div style="display:flex; justify-content:space-between; align-items:center; border-bottom:1px solid #444; padding-bottom:5px; margin-bottom:10px;">
             <h3 id="invTitle" style="margin:0; color:#9932CC; font-size:16px;">Inventory Inspector</h3>
             <span onclick="document.getElementById('invModal').style.display='none'" style="cursor:pointer; color:#888; font-weight:bold; padding: 0 5px;">X</span>
         </div>
         <div id="invInfo" style="font-size:12px; margin-bottom:10px; color:#ccc;"></div>
 
         <h4 style="margin:5px 0; color:#00f2ff; font-size:14px; border-bottom:1px dashed #00f2ff; padding-bottom:3px;">&#x1F4E6; Stored</h4>
         <div id="invGrid" style="display:grid; grid-template-columns:repeat(5, 1fr); gap:5px; margin-bottom: 15px;"></div>
 
         <h4 style="margin:5px 0; color:#ff4444; font-size:14px; border-bottom:1px dashed #ff4444; padding-bottom:3px;">&#x1F69A; In Transit (Arriving)</h4>
         <div id="incomingGrid" style="display:grid; grid-template-columns:repeat(5, 1fr); gap:5px;"></div>
     </div>
 
     <script type="text/javascript">
         var container = document.getElementById('mynetwork');
         var coordsDiv = document.getElementById('coords-display');
         var nodes = new vis.DataSet([]);
         var edges = new vis.DataSet([]);
         var data = { nodes: nodes, edges: edges };
 
         var options = {
             nodes: {
                 shape: 'dot', size: 10, borderWidth: 2, font: { size: 0 }
             },
             edges: {
                 color: { color: '#444444', highlight: '#00f2ff', hover: '#00f2ff' },
                 width: 5, smooth: false, hoverWidth: 2
             },
             physics: { enabled: false },
             interaction: {
                 dragNodes: false, hover: true, tooltipDelay: 50, multiselect: true
             },
             groups: {
                 oak_pipe: { color: { background: '#8B5A2B', border: '#5C3A21' } },
                 copper_pipe: { color: { background: '#E77C56', border: '#B85836' } },
                 iron_pipe: { color: { background: '#D8D8D8', border: '#A6A6A6' } },
                 golden_pipe: { color: { background: '#FDF55F', border: '#E3C12F' } },
                 diamond_pipe: { color: { background: '#6EE1D3', border: '#3CB0A6' } },
                 inventory: { shape: 'square', size: 14, color: { background: '#8A2BE2', border: '#9932CC' } },
                 moving_item: {
                     shape: 'image', size: 14, brokenImage: 'https://raw.githubusercontent.com/InventivetalentDev/minecraft-assets/1.21.1/assets/minecraft/textures/item/barrier.png'
                 }
             }
         };
 
         var network = new vis.Network(container, data, options);
 
         network.on("click", function(params) {
             if (params.nodes.length > 0) {
                 var nodeId = params.nodes[0];
                 var node = nodes.get(nodeId);
                 
                 if (node) {
                     if (node.networkId !== undefined) {
                         var relatedNodes = nodes.get({
                             filter: function (item) { return item.networkId === node.networkId; }
                         }).map(n => n.id);
                         network.selectNodes(relatedNodes);
                     }

                     if (node.group === 'inventory') {
                         var posStr = nodeId.replace("INV_", "");
                         openInventoryModal(posStr);
                     } else {
                         document.getElementById('invModal').style.display = 'none';
                     }
                 }
             } else {
                 document.getElementById('invModal').style.display = 'none';
             }
         });
 
         function openInventoryModal(posStr) {
             var modal = document.getElementById('invModal');
             modal.style.display = 'block';
             document.getElementById('invTitle').innerText = "Loading...";
             document.getElementById('invInfo').innerHTML = "";
             document.getElementById('invGrid').innerHTML = "<span style='color:#888;'>Querying server...</span>";
             document.getElementById('incomingGrid').innerHTML = "";
 
             fetch('/api/inventory?pos=' + encodeURIComponent(posStr))
                 .then(r => r.json())
                 .then(data => {
                     document.getElementById('invTitle').innerHTML = "&#x1F50D; " + data.pos;
                     if (data.isLoaded === false) {
                         document.getElementById('invInfo').innerHTML = "<span style='color:#ff4444; font-weight:bold;'>Chunk not loaded.</span>";
                         document.getElementById('invGrid').innerHTML = "";
                         document.getElementById('incomingGrid').innerHTML = "";
                         return;
                     }

                     if (!data.hasInventory) {
                         document.getElementById('invInfo').innerText = "Block without valid inventory.";
                         document.getElementById('invGrid').innerHTML = "";
                         return;
                     }
 
                     document.getElementById('invInfo').innerHTML = "<b>Handler:</b> " + data.handlerClass + "<br><b>Slots:</b> " + data.slots;
 
                     let buildGrid = (items) => {
                         return items.map(i => `
                             <div style="background:#2a2a2a; border:1px solid #444; border-radius:4px; position:relative; width:48px; height:48px; display:flex; justify-content:center; align-items:center;" title="${i.item}">
                                 <img src="${i.image}" onerror="this.src='https://raw.githubusercontent.com/InventivetalentDev/minecraft-assets/1.21.1/assets/minecraft/textures/item/barrier.png'" style="max-width:32px; max-height:32px; image-rendering: pixelated;">
                                 <span style="position:absolute; bottom:2px; right:4px; font-size:11px; font-weight:bold; color:white; text-shadow:1px 1px 0 #000, -1px -1px 0 #000, 1px -1px 0 #000, -1px 1px 0 #000;">${i.count}</span>
                                 ${i.slot !== undefined ? `<span style="position:absolute; top:2px; left:4px; font-size:9px; color:#aaa;">${i.slot}</span>` : ''}
                             </div>
                         `).join('');
                     };
 
                     document.getElementById('invGrid').innerHTML = data.inventory.length ? buildGrid(data.inventory) : '<span style="color:#888; font-size:12px; grid-column: span 5;">Empty</span>';
                     document.getElementById('incomingGrid').innerHTML = data.incoming.length ? buildGrid(data.incoming) : '<span style="color:#888; font-size:12px; grid-column: span 5;">Nothing in transit</span>';
                 })
                 .catch(err => {
                     document.getElementById('invTitle').innerText = "Connection error";
                     document.getElementById('invGrid').innerHTML = "";
                 });
         }
 
         container.addEventListener('mousemove', function(e) {
             var rect = container.getBoundingClientRect();
             var worldPos = network.DOMtoCanvas({x: e.clientX - rect.left, y: e.clientY - rect.top});
             var mcX = Math.round(worldPos.x / 60);
             var mcZ = Math.round(worldPos.y / 60);
             coordsDiv.innerHTML = "WORLD X: " + mcX + " | Z: " + mcZ;
         });
 
         function updateGraph() {
             var scale = network.getScale();
             var viewPos = network.getViewPosition();
             var canvasDiv = document.getElementById('mynetwork');
             
             var width = (canvasDiv.clientWidth / scale);
             var height = (canvasDiv.clientHeight / scale);
             
             var minVisX = viewPos.x - (width / 2);
             var maxVisX = viewPos.x + (width / 2);
             var minVisY = viewPos.y - (height / 2);
             var maxVisY = viewPos.y + (height / 2);
             
             var buffer = 30;
             var minMCX = Math.floor(minVisX / 60) - buffer;
             var maxMCX = Math.ceil(maxVisX / 60) + buffer;
             var minMCZ = Math.floor(minVisY / 60) - buffer;
             var maxMCZ = Math.ceil(maxVisY / 60) + buffer;
             
             fetch('/api/graph?minX=' + minMCX + '&maxX=' + maxMCX + '&minZ=' + minMCZ + '&maxZ=' + maxMCZ)
                 .then(response => {
                     if (!response.ok) throw new Error('Error');
                     return response.json();
                 })
                 .then(json => {
                     let currentSelection = network.getSelectedNodes();
                     let nodesToUpdate = json.nodes.map(n => {
                         let existing = nodes.get(n.id);
                         if (existing && n.group === 'moving_item') {
                             return { id: n.id, x: n.x, y: n.y, title: n.title, networkId: n.networkId };
                         }
                         return n;
                     });
 
                     nodes.update(nodesToUpdate);
                     edges.update(json.edges);
 
                     let currentNodes = new Set(json.nodes.map(n => n.id));
                     let nodesToRemove = nodes.getIds().filter(id => !currentNodes.has(id));
                     if (nodesToRemove.length > 0) nodes.remove(nodesToRemove);
 
                     let currentEdges = new Set(json.edges.map(e => e.id));
                     let edgesToRemove = edges.getIds().filter(id => !currentEdges.has(id));
                     if (edgesToRemove.length > 0) edges.remove(edgesToRemove);
                     
                     if (currentSelection.length > 0) {
                         network.selectNodes(currentSelection.filter(id => currentNodes.has(id)));
                     }
                 }).catch(err => { });
         }
 
         setInterval(updateGraph, 100);
         updateGraph();
     </script>
 </body>
 </html>
 """;
            // Encoded once so the Content-Length sent below is the UTF-8 byte count and not the
            // character count.
            byte[] response = html.getBytes(StandardCharsets.UTF_8);

            t.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            // Giving the exact length makes this a fixed-length body. Closing the stream through
            // try-with-resources completes the exchange.
            t.sendResponseHeaders(200, response.length);

            try (OutputStream os = t.getResponseBody()) {
                os.write(response);
            }
        }
    }

    /**
     * Answers GET /api/inventory?pos=x,y,z with the non-empty slots of the block's item handler
     * and the stacks PipeNetwork reports as arriving there.
     */
    static class InventoryDataHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange t) throws IOException {
            // Copied to a local so the whole request uses one level, even if stop clears the field
            // meanwhile.
            ServerLevel level = overworldLevel;
            if (level == null) { t.sendResponseHeaders(503, -1); return; }

            try {
                String query = t.getRequestURI().getQuery();
                // Only a query that begins with pos= is accepted. Any parameter after it stays in
                // the string and makes the integer parsing below fail.
                if (query == null || !query.startsWith("pos=")) {
                    t.sendResponseHeaders(400, -1); return;
                }

                String posEncoded = query.substring(4);
                // For example, "10%2C64%2C-5" decodes to "10,64,-5", which splits into the three
                // coordinates.
                String posStr = URLDecoder.decode(posEncoded, StandardCharsets.UTF_8);

                String[] parts = posStr.split(",");
                if (parts.length != 3) { t.sendResponseHeaders(400, -1); return; }
                // A non-numeric part throws NumberFormatException. The outer catch turns that into
                // 500, not 400.
                int x = Integer.parseInt(parts[0].trim());
                int y = Integer.parseInt(parts[1].trim());
                int z = Integer.parseInt(parts[2].trim());

                BlockPos pos = new BlockPos(x, y, z);
                // The world is read on the game server thread through submit. get() blocks this
                // worker until the JSON is built, or rethrows whatever the task threw.
                JsonObject responseObj = level.getServer().submit(() -> {
                    JsonObject json = new JsonObject();
                    json.addProperty("pos", posStr);

                    // An unloaded position still returns empty arrays, because the page reads
                    // .length on inventory and incoming.
                    if (!level.isLoaded(pos)) {
                        json.addProperty("isLoaded", false);
                        json.addProperty("hasInventory", false);
                        json.add("inventory", new JsonArray());
                        json.add("incoming", new JsonArray());
                        return json;
                    }

                    json.addProperty("isLoaded", true);

                    JsonArray itemsArr = new JsonArray();
                    boolean foundInv = false;
                    String handlerName = "Unknown";
                    int slots = 0;

                    // The side-less capability is tried first. The loop below only runs when it
                    // yields nothing.
                    IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
                    // No unsided handler: try each side until one exposes an inventory
                    if (handler == null) {
                        // Sides are tried in Direction.values() order, which is DOWN, UP, NORTH,
                        // SOUTH, WEST, EAST, and the first side that gives a handler wins.
                        for (Direction d : Direction.values()) {
                            handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, d);
                            if (handler != null) break;
                        }
                    }

                    if (handler != null) {
                        foundInv = true;
                        handlerName = handler.getClass().getSimpleName();
                        slots = handler.getSlots();

                        // Only non-empty slots are listed, each with its index, so the page can
                        // show slot numbers. A 27-slot chest holding two stacks in slots 3 and 20
                        // gives two entries, and slots is still 27.
                        for (int i = 0; i < slots; i++) {
                            ItemStack stack = handler.getStackInSlot(i);
                            if (!stack.isEmpty()) {
                                JsonObject itemJson = new JsonObject();
                                itemJson.addProperty("slot", i);
                                itemJson.addProperty("item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                                itemJson.addProperty("count", stack.getCount());
                                itemJson.addProperty("image", getTextureUrl(stack.getItem()));
                                itemsArr.add(itemJson);
                            }
                        }
                    }

                    // With no handler these stay false, "Unknown" and 0. The page checks
                    // hasInventory before it uses the rest.
                    json.addProperty("hasInventory", foundInv);
                    json.addProperty("handlerClass", handlerName);
                    json.addProperty("slots", slots);
                    json.add("inventory", itemsArr);

                    JsonArray incomingArr = new JsonArray();
                    // Incoming stacks carry no slot field, so the page leaves out the slot label
                    // for them.
                    List<ItemStack> incoming = PipeNetwork.getAllIncomingTraffic(pos);

                    for (ItemStack stack : incoming) {
                        if (stack.isEmpty()) continue;
                        JsonObject itemJson = new JsonObject();
                        itemJson.addProperty("item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                        itemJson.addProperty("count", stack.getCount());
                        itemJson.addProperty("image", getTextureUrl(stack.getItem()));
                        incomingArr.add(itemJson);
                    }

                    json.add("incoming", incomingArr);

                    return json;
                }).get();

                // Serialised as UTF-8 with a matching charset in the header and an exact byte
                // length.
                byte[] response = responseObj.toString().getBytes(StandardCharsets.UTF_8);
                t.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                t.sendResponseHeaders(200, response.length);
                try (OutputStream os = t.getResponseBody()) { os.write(response); }

            } catch (Exception e) {
                // Parse errors, failures thrown by the task and interrupted waits all end up here
                // and become a bare 500 with no body.
                SimpleLogistics.LOGGER.error("Error in web inventory API: ", e);
                t.sendResponseHeaders(500, -1);
            }
        }

        /**
         * Builds an image URL from only the path of the registry key and drops the namespace. A
         * BlockItem uses the block texture folder and any other item uses the item folder, so
         * minecraft:stone maps to block/stone.png. An item from another namespace gets the same
         * vanilla-style path, and the page's onerror swaps in a fallback image when that file is
         * missing.
         */
        private String getTextureUrl(Item item) {
            ResourceLocation res = BuiltInRegistries.ITEM.getKey(item);
            String folder = (item instanceof BlockItem) ? "block" : "item";
            return "https://raw.githubusercontent.com/InventivetalentDev/minecraft-assets/1.21.1/assets/minecraft/textures/" + folder + "/" + res.getPath() + ".png";
        }
    }

    /**
     * Answers GET /api/graph with the graph JSON from PipeGraphManager, limited by optional minX,
     * maxX, minZ and maxZ block bounds.
     */
    static class GraphDataHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange t) throws IOException {
            if (overworldLevel == null) {
                t.sendResponseHeaders(503, -1);
                return;
            }

            try {
                String query = t.getRequestURI().getQuery();
                // A bound that is missing or unparseable stays null and is passed on as null.
                Integer minX = null, maxX = null, minZ = null, maxZ = null;

                if (query != null) {
                    String[] params = query.split("&");
                    for (String param : params) {
                        // Only pairs of exactly two parts count, so "minX=" or "a=b=c" is skipped.
                        // Values are not URL-decoded here.
                        String[] pair = param.split("=");
                        if (pair.length == 2) {
                            try {
                                // A bad number is ignored on its own and does not fail the
                                // request. If a key repeats, the last valid value wins.
                                if (pair[0].equals("minX")) minX = Integer.parseInt(pair[1]);
                                if (pair[0].equals("maxX")) maxX = Integer.parseInt(pair[1]);
                                if (pair[0].equals("minZ")) minZ = Integer.parseInt(pair[1]);
                                if (pair[0].equals("maxZ")) maxZ = Integer.parseInt(pair[1]);
                            } catch (NumberFormatException e) {}
                        }
                    }
                }

                // Copied into effectively final locals so the lambda below can capture them.
                Integer finalMinX = minX, finalMaxX = maxX, finalMinZ = minZ, finalMaxZ = maxZ;
                // The graph is built on the game server thread and this worker waits for it.
                JsonObject jsonGraph = overworldLevel.getServer().submit(() -> {
                    PipeGraphManager manager = PipeGraphManager.get(overworldLevel);
                    return manager.getGraphAsJson(finalMinX, finalMaxX, finalMinZ, finalMaxZ);
                }).get();

                byte[] response = jsonGraph.toString().getBytes(StandardCharsets.UTF_8);
                // Unlike the inventory endpoint, this header names no charset, but the body is
                // still encoded as UTF-8.
                t.getResponseHeaders().set("Content-Type", "application/json");
                t.sendResponseHeaders(200, response.length);

                try (OutputStream os = t.getResponseBody()) {
                    os.write(response);
                }
            } catch (Exception e) {
                // Any failure, including one thrown inside the submitted task, is logged and
                // answered with a bare 500.
                SimpleLogistics.LOGGER.error("Error generating JSON for the Web network: ", e);
                t.sendResponseHeaders(500, -1);
            }
        }
    }
}
