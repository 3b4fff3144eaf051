// Resolves build/pom.xml's profile "android-deps" like Gradle does (highest version wins, POM-managed
// versions act as constraints, the app's dependencyManagement and android.group.pins force versions),
// installs every AAR as a plain jar (classes.jar + libs/*.jar), unpacks its resources under
// build/target/android/aar, and installs the POMs local.build:deps-main / deps-test that list it all.
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.installation.InstallRequest
import org.eclipse.aether.resolution.*
import org.apache.maven.artifact.versioning.ComparableVersion
import java.nio.file.*
import java.util.zip.*

def app = session.projects.find { it.artifactId == 'app' }
def sys = session.container.lookup(RepositorySystem)
def rs = session.repositorySession
def repos = app.remoteProjectRepositories
def V = { new ComparableVersion(it) }
def out = new File(app.build.directory, 'android')

def pins = [:]
app.properties['android.group.pins'].split(/[\s,]+/).findAll().each { def (g, v) = it.split(':'); pins[g + ':*'] = v }
app.dependencyManagement?.dependencies?.each { pins[it.groupId + ':' + it.artifactId] = it.version }
def pin = { String k -> pins[k] ?: pins[k.split(':')[0] + ':*'] }
def excl = [] as Set
def excluded = { String k -> k in excl || (k.split(':')[0] + ':*') in excl }

def profile = app.model.profiles.find { it.id == 'android-deps' }
def roots = profile.dependencies.collect { d ->
    d.exclusions.each { excl << it.groupId + ':' + it.artifactId }
    [key: d.groupId + ':' + d.artifactId, version: d.version, test: d.scope == 'test']
}

def norm = { String k, String v ->
    if (!v || !(v[0] in ['[', '('])) return v
    def m = v =~ /^\[([^,\]]+)\]$/
    if (m) return m[0][1]
    def (g, a) = k.split(':')
    sys.resolveVersionRange(rs, new VersionRangeRequest(new DefaultArtifact(g, a, 'pom', v), repos, null)).highestVersion.toString()
}
def pomFile = { String k, String v ->
    def (g, a) = k.split(':')
    new File(rs.localRepository.basedir, rs.localRepositoryManager.getPathForLocalArtifact(new DefaultArtifact(g, a, 'pom', v)))
}
def descs = [:]
def desc = { String k, String v ->
    descs.computeIfAbsent("$k:$v".toString()) {
        def (g, a) = k.split(':')
        def r = sys.readArtifactDescriptor(rs, new ArtifactDescriptorRequest(new DefaultArtifact(g, a, 'pom', v), repos, null))
        def key = { it.artifact.groupId + ':' + it.artifact.artifactId }
        [deps: r.dependencies.findAll { !it.optional && it.scope in ['compile', 'runtime', ''] }.collect { [key(it), it.artifact.version] },
         cons: r.managedDependencies.findAll { it.scope != 'import' }.collect { [key(it), it.artifact.version] }]
    }
}

def chosen = [:], cons = [:], queue = []
def want = { String k, String v ->
    if (excluded(k)) return
    v = pin(k) ?: [norm(k, v), cons[k]].findAll().max { V(it) }
    if (!chosen[k] || V(v) > V(chosen[k])) { chosen[k] = v; queue << k }
}
roots.each { want(it.key, it.version) }
while (queue) {
    def k = queue.remove(0)
    def d = desc(k, chosen[k])
    d.cons.each { ck, cv ->
        if (!cv || pin(ck)) return
        cv = norm(ck, cv)
        if (!cons[ck] || V(cv) > V(cons[ck])) cons[ck] = cv
        if (chosen[ck] && V(cv) > V(chosen[ck])) want(ck, cv)
    }
    d.deps.each { dk, dv -> want(dk, dv) }
}
def reach = { List starts ->
    def seen = new LinkedHashSet(), todo = starts.collect { it.key }.findAll { chosen[it] }
    while (todo) { def k = todo.remove(0); if (seen.add(k)) todo.addAll(desc(k, chosen[k]).deps.collect { it[0] }.findAll { chosen[it] }) }
    seen
}
def mainKeys = reach(roots.findAll { !it.test })
def testKeys = reach(roots) - mainKeys

def aarDir = new File(out, 'aar'), jarDir = new File(out, 'jars')
jarDir.mkdirs()
def aars = []
def fetch = { String k, String v, String ext ->
    def (g, a) = k.split(':')
    try { sys.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(g, a, ext, v), repos, null)).artifact.file } catch (ArtifactResolutionException e) { null }
}
def fixXml = { File f ->
    def s = f.getText('UTF-8'), t = s.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            .replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            .replaceAll(/\s+android:lStar="[^"]*"/, '').replaceAll(/<item name="android:lStar">[^<]*<\/item>/, '')
    if (s != t) f.setText(t, 'UTF-8')
}
def usable = [] as Set
def all = mainKeys + testKeys
all.each { k ->
    def v = chosen[k]
    def (g, a) = k.split(':')
    desc(k, v)
    def packaging = (pomFile(k, v).getText('UTF-8') =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/).with { it ? it[0][1] : 'jar' }
    if (packaging == 'pom') return
    def dir = new File(aarDir, "$g/$a"), stamp = new File(dir, '.version')
    def local = new File(rs.localRepository.basedir, rs.localRepositoryManager.getPathForLocalArtifact(new DefaultArtifact(g, a, 'jar', v)))
    if (stamp.file && stamp.text == v && local.file) { aars << dir; usable << k; return }
    def aar = packaging == 'aar' ? fetch(k, v, 'aar') : null
    if (!aar && fetch(k, v, 'jar')) { usable << k; return }
    aar = aar ?: fetch(k, v, 'aar')
    if (!aar) { log.warn("no jar or aar for $k:$v"); return }
    if (dir.exists()) dir.deleteDir()
    dir.mkdirs()
    def jar = new File(jarDir, "$g-$a-${v}.jar"), names = [] as Set
    new ZipOutputStream(jar.newOutputStream()).withCloseable { zo ->
        def copyJar = { InputStream ins ->
            def zi = new ZipInputStream(ins)
            for (def e = zi.nextEntry; e; e = zi.nextEntry) {
                if (e.directory || !names.add(e.name)) continue
                zo.putNextEntry(new ZipEntry(e.name)); zo << zi; zo.closeEntry()
            }
        }
        def zf = new ZipFile(aar)
        zf.entries().toList().each { e ->
            if (e.directory) return
            if (e.name == 'classes.jar' || e.name ==~ /libs\/.*\.jar/) { if (!local.file) copyJar(zf.getInputStream(e)) }
            else if (e.name ==~ /(res|assets)\/.*|AndroidManifest\.xml|R\.txt/) {
                def f = new File(dir, e.name); f.parentFile.mkdirs(); f.bytes = zf.getInputStream(e).bytes
                if (e.name ==~ /res\/(values|color).*\.xml/) fixXml(f)
            }
        }
        zf.close()
        if (!names) { zo.putNextEntry(new ZipEntry('META-INF/')); zo.closeEntry() }
    }
    if (!local.file) sys.install(rs, new InstallRequest().addArtifact(new DefaultArtifact(g, a, '', 'jar', v).setFile(jar)))
    stamp.text = v
    aars << dir; usable << k
}
new File(out, 'aars.txt').text = aars.join('\n');

['main': mainKeys, 'test': testKeys].each { name, keys ->
    def deps = keys.findAll { it in usable }.collect { k ->
        def (g, a) = k.split(':')
        "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>${chosen[k]}</version>" +
                '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
    }
    def pom = new File(out, "deps-${name}.pom")
    pom.text = """<project><modelVersion>4.0.0</modelVersion><groupId>local.build</groupId><artifactId>deps-$name</artifactId>
<version>1.0</version><packaging>pom</packaging><dependencies>
${deps.join('\n')}
</dependencies></project>
"""
    sys.install(rs, new InstallRequest().addArtifact(new DefaultArtifact('local.build', "deps-$name", '', 'pom', '1.0').setFile(pom)))
}
log.info("android deps: ${mainKeys.size()} main, ${testKeys.size()} test, ${aars.size()} AARs")
