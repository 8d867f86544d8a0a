/*
 * Builds and hands out thread pools sized from the device. At class load it counts CPU cores from
 * sysfs, falling back to the runtime's processor count, and reads the per-user process limit by
 * running `ulimit -a`. It then derives a maximum pool size from both. Two shared executors, an
 * elastic I/O pool and a core-sized computation pool, are created lazily on first request and
 * reused, while each factory method returns a new executor per call. Every pool names its threads
 * through DefaultFactory.
 */
package com.ixriza.sdk.core.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {
    /**
     * Sentinel returned by the core-counting helpers when a source gives no usable answer; the
     * process-limit helpers use the same -1 as a long.
     */
    public static final int DEVICEINFO_UNKNOWN = -1;

    /**
     * Both limits are computed once during class initialisation, so first touching this class
     * reads sysfs and starts an external process.
     */
    private static final int CORE_NUM = getNumberOfCPUCores();
    private static final long THREAD_LIMIT = getMaxThreadsLimit();

    /**
     * volatile lets the double-checked locking in the scheduler getters publish a fully built
     * executor to other threads.
     */
    private static volatile ExecutorService IO;
    private static volatile ExecutorService COMPUTATION;

    /**
     * Numbers each DefaultFactory, so two pools created with the same prefix still get distinct
     * thread names.
     */
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    /**
     * Used only by newNamedThread; DefaultFactory declares its own counter of the same name, which
     * shadows this one.
     */
    private static final AtomicInteger threadNumber = new AtomicInteger(1);

    /**
     * Takes the larger of four threads per core and three quarters of the thread limit. With 8
     * cores and a process limit of 1000 (thread limit 2000), max(32, 1500) gives 1500. When the
     * limit is unknown, THREAD_LIMIT is -1, 0.75 of it truncates to 0, and the result is 32.
     */
    private static int maxPoolSize() {
        return (int) Math.max(CORE_NUM << 2, (long) (THREAD_LIMIT * .75));
    }

    /**
     * Core size 0 with a SynchronousQueue means each task goes straight to an idle thread or a new
     * one, up to maxPoolSize(). Beyond that DiscardPolicy drops the task without any error, and
     * idle threads end after 60 seconds.
     */
    public static ExecutorService ioScheduler() {
        if (IO == null) {
            synchronized (ThreadPool.class) {
                if (IO == null) {
                    int maxPoolSize = maxPoolSize();
                    Log.e("ixriza", "maxPoolSize: " + maxPoolSize);
                    IO = new ThreadPoolExecutor(0, maxPoolSize, 60, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(), new DefaultFactory("IxrizaBase-io"), new ThreadPoolExecutor.DiscardPolicy());
                }
            }
        }
        return IO;
    }

    /**
     * Fixed at CORE_NUM threads with an unbounded queue, so surplus CPU-bound work waits in line
     * instead of being rejected, and threads never time out.
     */
    public static ExecutorService computationScheduler() {
        if (COMPUTATION == null) {
            synchronized (ThreadPool.class) {
                if (COMPUTATION == null) {
                    Log.e("ixriza", "CORE_NUM: " + CORE_NUM);
                    COMPUTATION = new ThreadPoolExecutor(CORE_NUM, CORE_NUM, 0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(), new DefaultFactory("IxrizaBase-computation"));
                }
            }
        }
        return COMPUTATION;
    }

    /**
     * Core 0 and max 1 with an unbounded queue: ThreadPoolExecutor still starts a worker when none
     * is alive, so tasks run one at a time, and that worker exits after 10 idle seconds.
     */
    public static ExecutorService newInfrequentlyExecutor(String prefix) {
        return new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new DefaultFactory(prefix));
    }

    /**
     * Runs tasks in submission order on one thread that stays alive until shutdown.
     */
    public static ExecutorService newSingleThreadExecutor(String prefix) {
        return new ThreadPoolExecutor(1, 1,
                0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new DefaultFactory(prefix));
    }

    public static ExecutorService newFixedThreadPool(String prefix, int size) {
        return new ThreadPoolExecutor(size, size,
                0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new DefaultFactory(prefix));
    }

    /**
     * Same shape as the I/O scheduler but a new instance per call; a null policy means tasks
     * beyond maxPoolSize() are silently discarded.
     */
    public static ExecutorService newLimitedCachedThreadPool(String prefix, RejectedExecutionHandler policy) {
        return new ThreadPoolExecutor(0, maxPoolSize(),
                60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new DefaultFactory(prefix),
                policy == null ? new ThreadPoolExecutor.DiscardPolicy() : policy);
    }

    /**
     * With no practical thread cap, tasks are not rejected for capacity; a burst starts as many
     * threads as there are tasks with no idle thread to take them.
     */
    public static ExecutorService newUnlimitedCachedThreadPool(String prefix) {
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new DefaultFactory(prefix));
    }

    /**
     * A null handler falls back to DiscardPolicy here rather than the JDK default of throwing on
     * rejection.
     */
    public static ExecutorService newCustomExecutor(int corePoolSize,
                                                    int maximumPoolSize,
                                                    long keepAliveTime,
                                                    TimeUnit unit,
                                                    BlockingQueue<Runnable> workQueue,
                                                    String prefix,
                                                    RejectedExecutionHandler handler) {

        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                keepAliveTime, unit,
                workQueue, new DefaultFactory(prefix),
                handler == null ? new ThreadPoolExecutor.DiscardPolicy() : handler);
    }

    /**
     * Creates a new {@code Thread} named {@code prefix-N}.
     * <p>
     * Note: you should call {@link Thread#start() Thread.start()} to start the thread
     * </p>
     *
     * @param prefix   The thread name prefix
     * @param runnable The code to be executed
     * @return Reference to the new {@code Thread}
     */
    public static Thread newNamedThread(String prefix, Runnable runnable) {
        return new Thread(runnable, prefix + "-" + threadNumber.getAndIncrement());
    }

    /**
     * Sources are tried in order until one yields a count. The directory count never returns -1,
     * and availableProcessors() is the last resort when listing throws, so the result is a count,
     * possibly 0 if no cpuN entries exist.
     */
    public static int getNumberOfCPUCores() {
        int numbers = DEVICEINFO_UNKNOWN;
        try {
            // 先读取 possible 文件，失败再读取 present 文件
            numbers = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (numbers == DEVICEINFO_UNKNOWN) {
                numbers = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (numbers == DEVICEINFO_UNKNOWN) {
                // 如果上面2种方法都不起作用，我们只能从“/ sys / devices / system / cpu /”列表中获取内核数
                numbers = getCoresFromCPUFileList();
            }
        } catch (SecurityException | NullPointerException ex) {
            // 目录列表为 null 或权限不足时，
            //作为最后一招，我们可以使用Runtime获得可用处理器的数量
            numbers = Runtime.getRuntime().availableProcessors();
        }
        return numbers;
    }

    /**
     * Reads only the first line; any IOException, including a missing file, maps to
     * DEVICEINFO_UNKNOWN. The finally block closes the stream even when an exception skipped the
     * reader's close.
     */
    private static int getCoresFromFileInfo(String fileLocation) {
        InputStream is = null;
        try {
            is = new FileInputStream(fileLocation);
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            String fileContents = buf.readLine();
            buf.close();
            return getCoresFromFileString(fileContents);
        } catch (IOException e) {
            return DEVICEINFO_UNKNOWN;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
        }
    }

    // Example of contents of a typical "possible" or "present" file:
    // 0-3 -> Quad-core
    // 0-7 -> Octa-core
    static int getCoresFromFileString(String fileContents) {
        // The pattern must match the whole string: "0-7" passes, and the digits after "0-" give 7
        // + 1 = 8. A lone "0" or a split list such as "0-3,6-7" fails and returns
        // DEVICEINFO_UNKNOWN, sending the caller to the next source.
        if (fileContents == null) {
            return DEVICEINFO_UNKNOWN;
        } else if (!fileContents.matches("0-[\\d]+$")) {
            return DEVICEINFO_UNKNOWN;
        }
        return Integer.valueOf(fileContents.substring(2)) + 1;
    }

    /**
     * Accepts names that are "cpu" followed only by digits, so cpu0 and cpu12 count while entries
     * such as cpufreq or cpuidle are skipped.
     */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            // 匹配 cpu 后面全是数字的文件名，例如 cpu0、cpu1
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    private static int getCoresFromCPUFileList() {
        // listFiles returns null when the directory cannot be listed; the resulting
        // NullPointerException is caught in getNumberOfCPUCores.
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER);
        return cpus.length;
    }

    /**
     * Doubles the process limit to get a thread limit, keeping -1 when it is unknown so
     * maxPoolSize() falls back to the core-based value.
     */
    public static long getMaxThreadsLimit() {
        long maxProcesses = getMaxProcessesLimits();

        // 如果获取不了线程数限制，就返回-1L
        if (maxProcesses == -1L) {
            return -1L;
        }
        return maxProcesses * 2;
    }

    /**
     * Scans the command output for the first line starting with "-u" and parses the field after
     * its first colon, so a line "-u: 1000" yields 1000. With no such line the result stays -1,
     * and any failure to start, read or parse also returns -1.
     */
    public static long getMaxProcessesLimits() {
        long maxProcesses = -1L;
        InputStream is = null;
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"ulimit", "-a"});

            //由于是Linux命令执行结果，所以需要获取进程的输入流
            is = process.getInputStream();
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));

            //每次读取一行数据，然后判断是否以 -u 开头，最后按分隔符出来出所需要的数据段
            String line = null;
            while ((line = buf.readLine()) != null) {
                if (line.startsWith("-u")) {
                    String[] limits = line.split(":");
                    if (limits != null && limits.length > 1) {
                        maxProcesses = Long.parseLong(limits[1].trim());
                        Log.e("ixriza", "getMaxProcesses: " + maxProcesses);
                    }
                    // Stops at the first "-u" line whether or not a value was parsed from it.
                    break;
                }
            }
            buf.close();
        } catch (Exception e) {
            return -1L;
        } finally {
            // 关闭资源
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
        }
        return maxProcesses;
    }

    /**
     * Threads go into the security manager's group when one is installed, otherwise into the group
     * of the thread that constructs the factory.
     */
    private static class DefaultFactory implements ThreadFactory {
        /**
         * The thread counter is per factory, while poolNumber is shared by all factories. Names
         * look like "IxrizaBase-io-2-thread-5".
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        public DefaultFactory(String prefix) {
            SecurityManager s = System.getSecurityManager();
            //保存线程组
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            // 定义线程的名称前缀 例如:prefix-1-thread-  1是线程池编号
            namePrefix = prefix + "-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // Daemon status and priority are inherited from the thread whose execute call causes
            // this worker to be created.
            return new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement());
        }
    }
}
