// Stands in for an Azure Cosmos DB account: @vercel/cosmosdb-server (its REST API) over HTTPS on
// 127.0.0.1. The package's own certificate has expired, so the key comes from a PKCS12 file (made
// with keytool; the same file serves the JVM as trust store).
// Two changes, so that the Java client gets what Cosmos DB answers:
// - partition key range ids are strings ("0"); the Java client fails on the number 0 (every query);
// - reading a missing document answers 404; the package's partition check fails on it with a 500.
// Usage: node start.js KEYSTORE.p12 PASSWORD [PORT]   (no PORT: a free one; the ready line names it)
const fs = require("fs");
const lib = "@vercel/cosmosdb-server/lib/";
const Ranges = require(lib + "account/partition-key-ranges").default;
const create = Ranges.prototype.create;
Ranges.prototype.create = function (data) { return create.call(this, { ...data, id: String(data.id) }); };
const readDocument = require(lib + "handler/read-document");
const read = readDocument.default;
readDocument.default = (account, req, res, params) => {
  try {
    return read(account, req, res, params);
  } catch (e) {
    if (!(e instanceof TypeError)) throw e;
    res.statusCode = 404;
    return { code: "NotFound", message: "Entity with the specified id does not exist in the system." };
  }
};
const { createHttpsServer } = require("@vercel/cosmosdb-server");
const [pfx, passphrase, port] = process.argv.slice(2);
const server = createHttpsServer({ pfx: fs.readFileSync(pfx), passphrase, cert: undefined, key: undefined })
  .listen(Number(port || 0), "127.0.0.1", () => console.log(`Ready to accept HTTPS connections at 127.0.0.1:${server.address().port}`));
