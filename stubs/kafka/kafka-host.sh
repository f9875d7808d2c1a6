#!/bin/bash
# Stand-in Kafka host for the classifiers and the taxi queries: ZooKeeper on localhost:2181 and a
# Kafka 0.10.2.2 broker on localhost:9092, both run from the project's Maven classpath (build with
# `mvn package` first). Data lives under /tmp/kafka-host and is removed on stop.
# Usage: stubs/kafka/kafka-host.sh start|stop
cd "$(dirname "$0")/../.."
DIR=/tmp/kafka-host
CP="target/classes:$(cat target/classpath.txt)"

# Waits until localhost:$1 accepts connections, at most 60 s.
await() {
	for i in $(seq 120); do
		(echo > /dev/tcp/localhost/$1) 2>/dev/null && return 0
		sleep 0.5
	done
	echo "nothing answers on localhost:$1, see $DIR/*.log" >&2
	exit 1
}

case "$1" in
start)
	mkdir -p $DIR
	printf 'dataDir=%s/zookeeper\nclientPort=2181\n' $DIR > $DIR/zookeeper.properties
	printf 'broker.id=0\nlisteners=PLAINTEXT://localhost:9092\nlog.dirs=%s/kafka-logs\nzookeeper.connect=localhost:2181\noffsets.topic.replication.factor=1\n' $DIR > $DIR/server.properties
	nohup java -Dzookeeper.jmx.log4j.disable=true -cp "$CP" org.apache.zookeeper.server.ZooKeeperServerMain \
		$DIR/zookeeper.properties > $DIR/zookeeper.log 2>&1 &
	echo $! > $DIR/zookeeper.pid
	await 2181
	nohup java -cp "$CP" kafka.Kafka $DIR/server.properties > $DIR/kafka.log 2>&1 &
	echo $! > $DIR/kafka.pid
	await 9092
	echo "Kafka host ready: ZooKeeper localhost:2181, broker localhost:9092"
	;;
stop)
	for p in kafka zookeeper; do
		[ -f $DIR/$p.pid ] && kill $(cat $DIR/$p.pid) && while kill -0 $(cat $DIR/$p.pid) 2>/dev/null; do sleep 0.5; done
	done
	rm -rf $DIR
	echo "Kafka host stopped"
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
