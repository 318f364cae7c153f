// Stand-in for the server's pack resources: files under "data/" (or "assets/") of every classpath root.
package net.minecraft.server.packs.resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

// Each classpath root is one pack, in classpath order (the last root is the top pack). The file list is a
// snapshot taken at construction: create a new manager to see files written later (e.g. on reload).
public class ClasspathResourceManager implements ResourceManager {
    private final Map<ResourceLocation, List<Resource>> files = new TreeMap<>();

    public ClasspathResourceManager(String type) {
        this(type, Thread.currentThread().getContextClassLoader() != null
                ? Thread.currentThread().getContextClassLoader() : ClasspathResourceManager.class.getClassLoader());
    }

    public ClasspathResourceManager(String type, ClassLoader loader) {
        try {
            Enumeration<URL> roots = loader.getResources(type);
            Set<String> seen = new TreeSet<>();
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (!seen.add(url.toString())) continue;
                if (url.getProtocol().equals("file")) scanDirectory(Paths.get(url.toURI()), url.toString());
                else if (url.getProtocol().equals("jar")) scanJar((JarURLConnection) url.openConnection(), type, url.toString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private void scanDirectory(Path root, String packId) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                add(root.relativize(file).toString().replace('\\', '/'), packId, () -> Files.newInputStream(file));
            }
        }
    }

    private void scanJar(JarURLConnection connection, String type, String packId) throws IOException, URISyntaxException {
        Path jarPath = Paths.get(connection.getJarFileURL().toURI());
        try (JarFile jar = new JarFile(jarPath.toFile())) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith(type + "/")) continue;
                add(name.substring(type.length() + 1), packId, () -> {
                    try (JarFile j = new JarFile(jarPath.toFile()); InputStream in = j.getInputStream(j.getEntry(name))) {
                        return new ByteArrayInputStream(in.readAllBytes());
                    }
                });
            }
        }
    }

    // relative = "<namespace>/<path>"; files whose names are not valid ids are skipped.
    private void add(String relative, String packId, IoSupplier<InputStream> opener) {
        int slash = relative.indexOf('/');
        if (slash <= 0) return;
        ResourceLocation id = ResourceLocation.tryBuild(relative.substring(0, slash), relative.substring(slash + 1));
        if (id != null) files.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(packId, opener));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
        listResourceStacks(path, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new LinkedHashMap<>();
        String prefix = path.endsWith("/") ? path : path + "/";
        files.forEach((id, stack) -> {
            // Files ending in .mcmeta are listed here like any other file, whereas the game's
            // resource manager leaves them out of these listings and attaches them as metadata of
            // the file they describe.
            if (id.getPath().startsWith(prefix) && filter.test(id)) out.put(id, List.copyOf(stack));
        });
        return out;
    }
}
