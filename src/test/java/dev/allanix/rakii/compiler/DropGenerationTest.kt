/*
 * Compiles small Kotlin sources with the plugin and checks how the generated drop() behaves.
 * compile writes the header and the case source to a fresh temporary folder and runs the JVM
 * compiler in-process. run then loads TestKt and calls its run(), which returns the log that
 * Res.close appends to. compileError only checks that compilation fails.
 */
package dev.allanix.rakii.compiler

import dev.allanix.rakii.DropDelegate
import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files
import org.jetbrains.kotlin.cli.common.ExitCode
import org.jetbrains.kotlin.cli.jvm.K2JVMCompiler
import org.junit.Assert.assertEquals
import org.junit.Test

class DropGenerationTest {
    /**
     * Location of the runtime classes, given both as the plugin path and on the classpath.
     */
    private val plugin = File(DropDelegate::class.java.protectionDomain.codeSource.location.toURI())
    /**
     * The standard library is passed explicitly because -no-stdlib stops the compiler from finding
     * it.
     */
    private val stdlib = File(Unit::class.java.protectionDomain.codeSource.location.toURI())
    private val header = """
        import dev.allanix.rakii.*
        val log = StringBuilder()
        class Res(val name: String) : AutoCloseable { override fun close() { log.append(name) } }
    """

    /**
     * Compiles the source with the plugin, as the compiler loads it, into a new folder.
     */
    private fun compile(source: String, out: File): ExitCode {
        val file = File(out, "Test.kt").apply { writeText(header + source) }
        val classpath = "$plugin${File.pathSeparator}$stdlib"
        return K2JVMCompiler().exec(
            System.err, "-Xplugin=$plugin", "-no-stdlib", "-classpath", classpath, "-d", out.path, file.path
        )
    }

    /**
     * Compiles the source and returns what its top-level run() returns.
     */
    private fun run(source: String): String {
        val out = Files.createTempDirectory("rakii").toFile()
        assertEquals(ExitCode.OK, compile(source, out))
        val loader = URLClassLoader(arrayOf(out.toURI().toURL()), javaClass.classLoader)
        // Top-level functions of Test.kt end up in the class TestKt, and run is static, so the
        // receiver is null.
        return loader.loadClass("TestKt").getMethod("run").invoke(null) as String
    }

    private fun compileError(source: String) =
        assertEquals(ExitCode.COMPILATION_ERROR, compile(source, Files.createTempDirectory("rakii").toFile()))

    @Test
    fun dropClosesDelegatesLastDeclaredFirst() {
        val log = run(
            """
            class Holder {
                val a by DropDelegate(Res("a"))
                val b: DropDelegate<Res> = DropDelegate(Res("b"))
                val c by DropDelegate(Res("c"))
                val plain = Res("p")
                class Nested { val n by DropDelegate(Res("n")) }
            }
            fun run(): String { Holder().drop(); Holder.Nested().drop(); return log.toString() }
            """
        )
        // c, b and a from Holder are closed, then n from Nested. The plain field b is closed too,
        // but plain is not.
        assertEquals("cban", log)
    }

    @Test
    fun skippedClassesAndInterfacesGetNoDrop() {
        val log = run(
            """
            @SkipDropTransforms
            class Own { val a by DropDelegate(Res("a")); fun drop() { log.append("own") } }
            fun run(): String { Own().drop(); return log.toString() }
            """
        )
        // Only the class's own drop ran, so a stayed open.
        assertEquals("own", log)
        compileError("@SkipDropTransforms class None\nfun f() = None().drop()")
        // Interfaces get no drop, so this call cannot resolve.
        compileError("interface I\nfun f(i: I) = i.drop()")
    }
}
