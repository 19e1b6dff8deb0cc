#!/usr/bin/env python3
"""Keeps the build green while the tree is being filled in.

  BUILD_DIR=/tmp/x (optional) gives the build its own output folder.
  build-tools/excludes.py report   compile the whole tree (no excludes) and print the errors left per file
  build-tools/excludes.py update   recompute the pom's excludes: every source file (main, stubs, tests)
                                   that does not compile with the others is left out, until the rest builds
"""
import os, re, shutil, subprocess, sys
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
POM = os.path.join(ROOT, "pom.xml")
ROOTS = ["src/main/java/", "stubs/", "src/test/java/"]
BUILD = os.environ.get("BUILD_DIR", os.path.join(ROOT, "target"))
ERR = re.compile(r"^\[ERROR\] (/\S+\.java):\[(\d+),\d+\] (.*)$")

def set_excludes(main, test):
    s = open(POM).read()
    def block(tag, files):
        body = "".join("            <exclude>%s</exclude>\n" % f for f in sorted(files))
        return "<!-- BEGIN %s -->\n%s            <!-- END %s -->" % (tag, body, tag)
    s = re.sub(r"<!-- BEGIN EXCLUDES -->.*?<!-- END EXCLUDES -->", lambda m: block("EXCLUDES", main), s, flags=re.S)
    s = re.sub(r"<!-- BEGIN TEST EXCLUDES -->.*?<!-- END TEST EXCLUDES -->", lambda m: block("TEST EXCLUDES", test), s, flags=re.S)
    open(POM, "w").write(s)

def compile(goal, extra=()):
    # No class of an excluded file may linger from an earlier build.
    shutil.rmtree(os.path.join(BUILD, "classes"), ignore_errors=True)
    shutil.rmtree(os.path.join(BUILD, "test-classes", "com", "my"), ignore_errors=True)
    p = subprocess.run(["mvn", "-B", "-Dbuild.dir=" + BUILD, goal] + list(extra), cwd=ROOT, capture_output=True, text=True)
    errs = {}
    for line in p.stdout.splitlines():
        m = ERR.match(line)
        if m:
            errs.setdefault(os.path.relpath(m.group(1), ROOT), set()).add((int(m.group(2)), m.group(3)))
    return p.returncode, errs, p.stdout

def rel(path):
    for r in ROOTS:
        if path.startswith(r):
            return path[len(r):]
    return path

def report(filters):
    rc, errs, out = compile("compile", ["-Pwhole"])
    total = 0
    for f in sorted(errs, key=lambda f: -len(errs[f])):
        if filters and not any(x in f for x in filters):
            continue
        total += len(errs[f])
        print("%5d  %s" % (len(errs[f]), f))
    print("errors: %d in %d files" % (total, len([f for f in errs if not filters or any(x in f for x in filters)])))
    if rc != 0 and not errs:
        print(out[-4000:])

def update():
    main, test = set(), set()
    set_excludes(main, test)
    for goal, bucket in (("compile", main), ("test-compile", test)):
        while True:
            rc, errs, out = compile(goal, ["-DskipTests"] if goal != "compile" else [])
            if rc == 0:
                break
            new = {rel(f) for f in errs if f.endswith(".java")}
            if not new - main - test:
                sys.stdout.write(out[-4000:])
                sys.exit("build fails outside the Java sources")
            for f in new:
                (test if f.startswith("src/test/") or f in {rel(x) for x in errs if x.startswith("src/test/")} else main).add(f)
            test |= {rel(f) for f in errs if f.startswith("src/test/")}
            main |= {rel(f) for f in errs if not f.startswith("src/test/")}
            set_excludes(main, test)
            print("%s: %d main and %d test files left out" % (goal, len(main), len(test)))
    print("build green: %d main and %d test files left out" % (len(main), len(test)))

if __name__ == "__main__":
    cmd = sys.argv[1] if len(sys.argv) > 1 else "report"
    update() if cmd == "update" else report(sys.argv[2:])
