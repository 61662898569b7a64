package stubs.mq;

import java.util.HashMap;
import java.util.Map;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * Stand-in for the IBM MQ queue manager, reached as through the JMS connection factory of its
 * client (named by connection.factory in config/MQMBean.properties). Each queue manager is an
 * embedded, non-persistent broker of its name in this JVM, started on first use; the messages put
 * on a queue stay there until read (vm://QUEUE_MANAGER?create=false). No queue manager is dialled,
 * so the host, port and server channel are not used.
 */
public class MQQueueConnectionFactory extends ActiveMQConnectionFactory {

    private static final Map<String, BrokerService> queueManagers = new HashMap<String, BrokerService>();

    public void setHostName(String hostName) {
    }

    public void setPort(int port) {
    }

    public void setChannel(String channel) {
    }

    public void setQueueManager(String name) throws Exception {
        synchronized (queueManagers) {
            if (!queueManagers.containsKey(name)) {
                BrokerService broker = new BrokerService();
                broker.setBrokerName(name);
                broker.setPersistent(false);
                broker.setUseJmx(false);
                broker.start();
                queueManagers.put(name, broker);
            }
        }
        setBrokerURL("vm://" + name + "?create=false");
    }
}
