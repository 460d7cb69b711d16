/*
 * Keeps a two-way mapping between process ids and (userId, package) identities and answers signal
 * requests sent over a local socket. register adds a pid in-process. The thread started by the
 * constructor accepts 12-byte requests (type, target, signal, native byte order) on a socket named
 * from SandboxConfig.DATA_DIR_NAME and routes them to handleRegister or handleSignal. Both maps
 * are guarded by the pidsByKey monitor, and dead pids are pruned whenever the pid table grows past
 * 50 entries.
 */
package com.melvabex.sandbox.service;

import android.net.Credentials;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.util.SparseArray;

import com.ixtatec.assistant.SandboxConfig;
import com.melvabex.sandbox.NativeUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ProcessController {

    /**
     * Kept in step with keysByPid: each pid in a set maps back to that set's key in keysByPid, and
     * a key is dropped once its set empties.
     */
    private Map<ProcessIdentity, Set<Integer>> pidsByKey;
    private SparseArray<ProcessIdentity> keysByPid;
    private ControlServerThread controlThread;

    public ProcessController() {
        pidsByKey = new HashMap<ProcessIdentity, Set<Integer>>();
        keysByPid = new SparseArray<ProcessIdentity>();
        controlThread = new ControlServerThread();
        controlThread.start();
    }

    /**
     * Callers must hold the pidsByKey lock. Signal 0 only probes whether the pid exists, and any
     * nonzero result is treated as the process being gone.
     */
    private void pruneDeadProcesses() {
        for (int i = 0; i < keysByPid.size(); ++i) {
            int pid = keysByPid.keyAt(i);
            ProcessIdentity key = keysByPid.valueAt(i);
            if (NativeUtils.nativeSendSignal(pid, 0) != 0) {
                Set<Integer> pids = pidsByKey.get(key);
                if (pids != null) {
                    pids.remove(pid);
                    if (pids.size() == 0) {
                        pidsByKey.remove(key);
                    }
                }
                keysByPid.removeAt(i);
                // After removeAt, the next entry shifts into index i, so i is stepped back to
                // examine it.
                --i;
            }
        }
    }

    /**
     * The signal field carries a new pid and targetPid names an already-registered pid, so the new
     * pid inherits that identity. Example: if 1234 is registered as (0,"p"), a request with target
     * 1234 and signal 1240 files 1240 under (0,"p"). An unknown target records nothing. The null
     * result means no reply is written.
     */
    private byte[] handleRegister(ProcessRequest processRequest) {
        synchronized (pidsByKey) {
            ProcessIdentity key = keysByPid.get(processRequest.targetPid);
            if (key != null) {
                Set<Integer> pids = pidsByKey.get(key);
                if (pids != null) {
                    pids.add(processRequest.signal);
                }
                keysByPid.put(processRequest.signal, key);
            }

            if (keysByPid.size() > 50) {
                pruneDeadProcesses();
            }

            return null;
        }
    }

    private byte[] handleSignal(ProcessRequest processRequest) {
        byte[] result;
        // A target of -1 signals every pid sharing the requester's identity, except pid 1 and the
        // requester itself. Each such pid is removed from both maps before it is signalled. An
        // unregistered requester signals nothing, yet still gets 0.
        if (processRequest.targetPid == -1) {
            synchronized (pidsByKey) {
                ProcessIdentity requesterKey = this.keysByPid.get(processRequest.credentials.getPid());

                if (requesterKey != null) {
                    int i = 0;
                    while (i < this.keysByPid.size()) {
                        int pid = keysByPid.keyAt(i);
                        ProcessIdentity key = keysByPid.valueAt(i);

                        if (pid == 1 || pid == processRequest.credentials.getPid() || !requesterKey.equals(key)) {
                            ++i;
                            continue;
                        }

                        Set<Integer> pids = pidsByKey.get(key);
                        if (pids != null) {
                            pids.remove(pid);
                            if (pids.size() == 0) {
                                pidsByKey.remove(key);
                            }
                        }

                        // i is not advanced here, because removal shifts the next entry into index
                        // i.
                        keysByPid.removeAt(i);
                        NativeUtils.nativeSendSignal(pid, processRequest.signal);
                    }
                }
            }

            ByteBuffer buf = ByteBuffer.allocate(4);
            buf.order(ByteOrder.nativeOrder());
            buf.putInt(0);
            result = buf.array();
        } else {

            // A positive target is used as-is, 0 means the requester itself, and any other
            // negative is negated, so -500 targets pid 500.
            int targetPid;
            if (processRequest.targetPid > 0) {
                targetPid = processRequest.targetPid;
            } else if (processRequest.targetPid == 0) {
                targetPid = processRequest.credentials.getPid();
            } else {
                targetPid = -processRequest.targetPid;
            }

            synchronized (pidsByKey) {
                ProcessIdentity requesterKey = keysByPid.get(processRequest.credentials.getPid());
                ProcessIdentity targetKey = keysByPid.get(targetPid);
                // Refused with reply 1 and no signal in three cases: the target is this
                // controller's own process; an unregistered requester targets another pid; or both
                // pids are registered under different identities. A registered requester may still
                // signal an unregistered pid, e.g. requester (0,"a") targeting a pid filed under
                // (0,"b") is refused.
                if (targetPid == android.os.Process.myPid()
                        || requesterKey == null && targetPid != processRequest.credentials.getPid()
                        || requesterKey != null && targetKey != null && !requesterKey.equals(targetKey)) {
                    ByteBuffer buf = ByteBuffer.allocate(4);
                    buf.order(ByteOrder.nativeOrder());
                    buf.putInt(1);
                    return buf.array();
                }
            }

            ByteBuffer buf = ByteBuffer.allocate(4);
            buf.order(ByteOrder.nativeOrder());
            // The native call's return value is sent back unchanged as the reply.
            buf.putInt(NativeUtils.nativeSendSignal(targetPid, processRequest.signal));
            result = buf.array();
        }

        return result;
    }

    public final void register(int userId, int pid, String packageName) {
        synchronized (pidsByKey) {
            ProcessIdentity key = new ProcessIdentity(userId, packageName);

            // The pid set for an identity is created lazily when its first pid is registered.
            Set<Integer> pids = pidsByKey.get(key);
            if (pids == null) {
                pids = new HashSet<>();
                pidsByKey.put(key, pids);
            }

            pids.add(pid);
            keysByPid.put(pid, key);

            if (keysByPid.size() > 50) {
                pruneDeadProcesses();
            }
        }
    }

    public final class ControlServerThread extends Thread {
        private ProcessController owner;
        private LocalServerSocket serverSocket;
        private boolean running = true;

        public ControlServerThread() {
            super();
            owner = ProcessController.this;
            setName("sandbox_process_controller");
        }

        @Override
        public final void run() {
            super.run();

            try {
                // If the socket cannot be created, running is cleared so the accept loop is
                // skipped and the thread ends.
                serverSocket = new LocalServerSocket(SandboxConfig.DATA_DIR_NAME + ":process");
            } catch (Exception e) {
                e.printStackTrace();
                running = false;
            }

            for (; running; ) {
                LocalSocket socket = null;
                try {
                    socket = serverSocket.accept();

                    InputStream inputStream = socket.getInputStream();
                    byte[] buffer = new byte[12];

                    // A single read must yield all 12 bytes; shorter reads drop the request
                    // without a reply.
                    if (inputStream.read(buffer) == 12) {

                        ByteBuffer buf = ByteBuffer.wrap(buffer);
                        buf.order(ByteOrder.nativeOrder());

                        ProcessRequest processRequest = new ProcessRequest();
                        processRequest.type = buf.getInt();
                        processRequest.targetPid = buf.getInt();
                        processRequest.signal = buf.getInt();
                        // The requester's pid comes from the socket's peer credentials, not from
                        // any field in the message.
                        processRequest.credentials = socket.getPeerCredentials();

                        byte[] result = null;
                        // Type 0 registers and type 1 signals; any other type gets no reply.
                        if (processRequest.type == 0x0) {
                            result = owner.handleRegister(processRequest);
                        } else if (processRequest.type == 0x1) {
                            result = owner.handleSignal(processRequest);
                        }

                        if (result != null) {
                            OutputStream outputStream = socket.getOutputStream();
                            outputStream.write(result);
                            outputStream.close();
                        }
                    }

                    inputStream.close();

                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Equal when userId and packageName match; packageName must be non-null, since equals and
     * hashCode call its methods.
     */
    final static class ProcessIdentity {
        private int userId;
        private String packageName;

        public ProcessIdentity(int userId, String packageName) {
            this.userId = userId;
            this.packageName = packageName;
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) return true;
            if (object == null || getClass() != object.getClass()) return false;

            ProcessIdentity key = (ProcessIdentity) object;
            if (userId != key.userId) return false;
            return packageName.equals(key.packageName);
        }

        @Override
        public final int hashCode() {
            return userId * 31 + packageName.hashCode();
        }
    }

    /**
     * Filled from the wire in field order type, targetPid, signal; for type 0, signal holds the
     * pid being registered.
     */
    final static class ProcessRequest {
        public Credentials credentials;
        public int signal;
        public int targetPid;
        public int type;
    }
}
