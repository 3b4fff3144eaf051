// Lists the source files for kotlinc (com/velvenor left out; -Donly=globs restricts), merges the manifest,
// runs aapt for R (app + every library package with resources) and writes Robolectric's test_config.
import java.nio.file.*

def base = project.basedir.parentFile
def target = new File(project.build.directory), andr = new File(target, 'android')
def only = (session.userProperties['only'] ?: project.properties['only'] ?: '').split(',')*.trim().findAll()
def fs = FileSystems.default
def onlyM = only.collect { fs.getPathMatcher("glob:$it") }
def skipM = fs.getPathMatcher('glob:com/velvenor/**')

def sources = { List<String> roots ->
    roots.collect { new File(base, it).toPath() }.findAll { Files.isDirectory(it) }.collectMany { r ->
        Files.walk(r).filter { Files.isRegularFile(it) && it.toString() ==~ /.*\.(kt|java)/ }.toList().findAll { f ->
            def rel = r.relativize(f)
            !skipM.matches(rel) && (!onlyM || onlyM.any { it.matches(rel) })
        }*.toString().sort()
    }
}
def rDir = new File(target, 'generated-sources/r')
project.compileSourceRoots.clear()
project.compileSourceRoots.addAll(sources(['src/main/java', 'stubs/tv/src', 'stubs/firebase/src']) + rDir.path)
project.testCompileSourceRoots.clear()
project.testCompileSourceRoots.addAll(sources(['src/test/java', 'stubs/backend/src']))

def appPkg = 'app.solvevel.com'
def libs = new File(andr, 'aars.txt').readLines().findAll().collect { new File(it) }
def manifestOf = { File d -> new File(d, 'AndroidManifest.xml').with { it.file ? it.getText('UTF-8') : '' } }
def appManifest = new File(base, 'src/main/AndroidManifest.xml').getText('UTF-8')
def perms = [] as LinkedHashSet, comps = []
libs.each { d ->
    def m = manifestOf(d).replace('${applicationId}', appPkg).replaceAll(/\s+tools:\w+="[^"]*"/, '')
    (m =~ /<uses-permission\s[^>]*\/>/).each { if (!appManifest.contains((it =~ /name="[^"]+"/)[0])) perms << it }
    (m =~ /(?s)<activity[\s>](?:[^>]*\/>|.*?<\/activity>)/).each { comps << it }
}
def merged = new File(andr, 'merged/AndroidManifest.xml')
merged.parentFile.mkdirs()
merged.setText(appManifest
        .replaceFirst(/<application/, java.util.regex.Matcher.quoteReplacement(perms.join('\n') + '\n<application'))
        .replaceFirst(/<\/application>/, java.util.regex.Matcher.quoteReplacement(comps.join('\n') + '\n</application>')), 'UTF-8')

def assets = new File(andr, 'merged/assets')
assets.deleteDir()
([new File(base, 'src/main/assets')] + libs.collect { new File(it, 'assets') }).findAll { it.directory }.each { a ->
    a.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def to = new File(assets, a.toPath().relativize(f.toPath()).toString())
        if (!to.exists()) { to.parentFile.mkdirs(); to.bytes = f.bytes }
    }
}
assets.mkdirs()

def pkgs = libs.findAll { new File(it, 'R.txt').with { it.file && it.length() > 0 } }
        .collect { (manifestOf(it) =~ /package="([^"]+)"/).with { m -> m ? m[0][1] : null } }.findAll { it && it != appPkg }.unique()
def resDirs = ([new File(base, 'src/main/res')] + libs.collect { new File(it, 'res') }).findAll { it.directory }
def apk = new File(andr, 'resources.ap_')
rDir.deleteDir()
rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-J', rDir.path,
           '--output-text-symbols', andr.path, '-M', merged.path, '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-F', apk.path, '-A', assets.path, '--extra-packages', pkgs.join(':')] + resDirs.collectMany { ['-S', it.path] }
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(err, err)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$err")

def props = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
props.parentFile.mkdirs()
props.text = """android_merged_manifest=${merged.absolutePath}
android_merged_assets=${assets.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=$appPkg
"""
log.info("android res: R for ${pkgs.size() + 1} packages, ${perms.size()} permissions, ${comps.size()} library activities merged")
