/*
 * Stand-in for the native library readface (a device-bound face engine no served package
 * replaces): the face album behind ShadowRSFaceJni. It computes everything from its input: persons
 * from id 1 up with features tagged by algo class (200 plain, 201 occlusion), a name and a uuid,
 * kept in the file readface_album.db inside the database folder, written at each change and read
 * at init.
 */
package quavovik.jni;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import quavovik.api.enity.YMPerson;

final class FaceAlbum {
    static final class Person {
        String name = "";
        String uuid = "";
        final List<Integer> algos = new ArrayList<>();
        final List<float[]> features = new ArrayList<>();
    }

    final TreeMap<Integer, Person> persons = new TreeMap<>();
    private final File file;
    private int nextId = 1;
    /** Recognition confidence (0..100) a match must reach; 75 until rsRecognitionSetConfidence. */
    float confidence = 75f;

    FaceAlbum(String dir) {
        file = new File(dir, "readface_album.db");
        if (!file.isFile()) return;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            nextId = in.readInt();
            for (int n = in.readInt(); n > 0; n--) {
                Person p = new Person();
                persons.put(in.readInt(), p);
                p.name = in.readUTF();
                p.uuid = in.readUTF();
                for (int k = in.readInt(); k > 0; k--) {
                    p.algos.add(in.readInt());
                    float[] f = new float[in.readInt()];
                    for (int i = 0; i < f.length; i++) f[i] = in.readFloat();
                    p.features.add(f);
                }
            }
        } catch (IOException e) {
            persons.clear(); // an unreadable album starts empty
            nextId = 1;
        }
    }

    private void save() {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(nextId);
            out.writeInt(persons.size());
            for (Integer id : persons.keySet()) {
                Person p = persons.get(id);
                out.writeInt(id);
                out.writeUTF(p.name);
                out.writeUTF(p.uuid);
                out.writeInt(p.features.size());
                for (int k = 0; k < p.features.size(); k++) {
                    out.writeInt(p.algos.get(k));
                    out.writeInt(p.features.get(k).length);
                    for (float v : p.features.get(k)) out.writeFloat(v);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("album not writable: " + file, e);
        }
    }

    int create(float[] feature, int algo, String name) {
        if (feature == null) return -1;
        Person p = new Person();
        p.name = name == null ? "" : name;
        int id = nextId++;
        persons.put(id, p);
        add(id, feature, algo);
        return id;
    }

    int add(int id, float[] feature, int algo) {
        Person p = persons.get(id);
        if (p == null || feature == null) return -1;
        p.algos.add(algo);
        p.features.add(feature.clone());
        save();
        return 0;
    }

    int delete(int id) {
        if (persons.remove(id) == null) return -1;
        save();
        return 0;
    }

    void reset() {
        persons.clear();
        nextId = 1;
        save();
    }

    int setUuid(int id, String uuid) {
        Person p = persons.get(id);
        if (p == null) return -1;
        p.uuid = uuid == null ? "" : uuid;
        save();
        return 0;
    }

    /** Persons whose best score for the algo class reaches the confidence, best first. */
    List<YMPerson> find(float[] feature, int algo) {
        List<YMPerson> out = new ArrayList<>();
        for (Integer id : persons.keySet()) {
            Person p = persons.get(id);
            float best = -1;
            for (int k = 0; k < p.features.size(); k++) {
                if (p.algos.get(k) == algo) best = Math.max(best, FaceEngine.compare(feature, p.features.get(k)));
            }
            if (best >= confidence) out.add(new YMPerson(id, best));
        }
        out.sort((a, b) -> Float.compare(b.getConfidence(), a.getConfidence()));
        return out;
    }
}
